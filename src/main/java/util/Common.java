/*
 * Formats the current clock time as HH:mm and checks it against a fixed comma-separated list of
 * scheduled times. It also finds the scheduled time just before a given one, wrapping around the
 * list.
 */
package util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Common {
	
	public static final String MANUAL_SYMEDEX_FLAG = "manual";
	
	private static SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	
	/**
	 * Read by both isSymedexTime and getNavTimeBeforeTimeFlag, so the order of entries defines
	 * which time precedes which.
	 */
	public static String Symedex_Time_Flag = "11:30,13:00,13:30,14:00,14:30,15:00,15:30,16:00,16:30,00:00";
	
	public static String getCurrentTimeFormatString(){
		return sdf.format(new Date());
	}
	
	public static boolean isSymedexTime(){
		return isSymedexTime(getCurrentTimeFormatString());
	}
	
	public static boolean isSymedexTime(String timeString){
		// This is a substring test on the joined list; an HH:mm value such as 14:00 matches only
		// when it is one of the listed entries.
		return Symedex_Time_Flag.contains(timeString);
	}
	
	public static boolean isRepeatSymedexTime(String timeFlag){
		return (timeFlag.equals("11:30") || timeFlag.equals("15:30") || timeFlag.equals("00:00"));
	}
	
	/**
	 * Returns the entry before timeFlag in Symedex_Time_Flag, wrapping so "11:30" gives "00:00";
	 * unknown flags give null.
	 */
	public static String getNavTimeBeforeTimeFlag(String timeFlag){
		String[] timeStr = Symedex_Time_Flag.split(",");
		
		int nlen = timeStr.length - 1;
		for (int i = 0; i <= nlen; i++){
			if (timeStr[i].equals(timeFlag)){
				if(i == 0){
					return timeStr[nlen];
				}else{
					return timeStr[i - 1];
				}
			}
		}
		return null;
	}
	
	public static void main(String[] args){
		System.out.println(Math.abs(-2));
	}
}
