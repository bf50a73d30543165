/*
 * Copies pending fund codes and NAV dates into t_symedex_fundcode for a time slot in "HH:mm" form.
 * PrepareFundCodeByTime picks an Oracle SELECT for the slot and wraps it in an INSERT that adds a
 * sequence id to each row. It runs that INSERT on a connection it opens and closes itself. main
 * chooses between that path and a manual SymedexManager thread, based on the command-line
 * arguments.
 */
package symedex;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import util.Common;
import util.DBConnection_gp3;
import util.Logger;

public class AutoSymedex {
	
	/**
	 * This field is never assigned here, because PrepareFundCodeByTime declares its own local con.
	 */
	Connection con;	
	Logger loger=Logger.getLogger("Auto");
	/**
	 * Builds one SELECT for the given "HH:mm" slot and copies its rows into t_symedex_fundcode, each
	 * prefixed with a new seq_symedex_fundcode_id value. A null timeFlag means the current time.
	 * Nothing is done unless Common.isSymedexTime accepts the slot.
	 */
	public void PrepareFundCodeByTime(String timeFlag){
		if(timeFlag==null)
			timeFlag=Common.getCurrentTimeFormatString();
		String strSQL=null;
		Statement st=null;
		Connection con= null;   
		loger.info("AutoSymedex runing time:"+timeFlag);
		if(Common.isSymedexTime(timeFlag)){
			
			// The returned value is spliced in front of ":00" as the lower bound of today's
			// creation-date window, so it must have the "HH:mm" shape. For slot "10:30" the window
			// is [nav_start_time:00, 10:30:00) today.
			String nav_start_time = Common.getNavTimeBeforeTimeFlag(timeFlag);
			// The "00:00" slot ignores nav_start_time and takes every event created since midnight
			// at the start of yesterday. It then appends all t_fund_set_logs rows updated from
			// then until now, with luodiflag '2' and priority '3'.
			if(timeFlag.equals("00:00")){
				// Column order: fund code, date, timeflag, luodiflag, priority, threadname,
				// status, last_time, des. The code filter keeps codes matching 'H___00' or not
				// starting with 'H'. Each NOT EXISTS drops an event that either log table already
				// recorded after the event's creation time.
				strSQL="SELECT distinct e.neve_fund_code fnd_code, to_char(e.ID_NEVE_NAV_DATE, 'yyyymmdd') fdate,'manual' timeflag,'0' luodiflag,'2' priority,''threadname,'0'status,sysdate last_time,'"+timeFlag+"' des "+
								"FROM NAV_EVENT E "+
								"WHERE  "+
								"  (e.neve_fund_code like 'H___00' or e.neve_fund_code not like 'H%') and  e.neve_validity_status in('R','Y') "+
								"and e.neve_creation_date>=to_date(to_char(sysdate-1,'yyyy-mm-dd')||' 00:00:00','yyyy-mm-dd hh24:mi:ss')"+							
								" and not exists("+
								"select 1 from T_FUND_SET_LOGS where  log_type <>'4' and fnd_code=e.neve_fund_code and fdate=to_char(e.ID_NEVE_NAV_DATE,'yyyymmdd') and update_time>e.neve_creation_date"+
								")and not exists("+
								" select 1  from T_FUND_SET_LOG_QD where fnd_code = e.neve_fund_code  and fdate = to_char(e.ID_NEVE_NAV_DATE, 'yyyymmdd') and update_time>e.neve_creation_date )"+
								"  union all "+
								" select distinct fnd_code,to_char(fdate)fdate,'manual' timeflag,'2' luodiflag,'3' priority,'' threadname,'0' status,sysdate last_time,'"+timeFlag+"' des from t_fund_set_logs t where  log_type not in('4','3') and "+
								"t.update_time between to_date(to_char(sysdate-1,'YYYY-MM-DD')||' 00:00:00','YYYY-MM-DD HH24:mi;ss') and sysdate ";
			}
			else if(timeFlag.equals("10:00")||timeFlag.equals("10:30")||
				timeFlag.equals("11:00")||timeFlag.equals("12:00")||
				timeFlag.equals("12:30")||timeFlag.equals("13:00")||
				timeFlag.equals("13:30")||timeFlag.equals("14:00")||
				timeFlag.equals("14:30")||timeFlag.equals("15:00")||
				timeFlag.equals("16:00")||timeFlag.equals("16:30")){
				// For these slots only event rows are taken, and only NAV dates up to yesterday
				// (sysdate truncated to the day, minus 1), created inside the window between
				// nav_start_time and the slot.
				strSQL="   SELECT distinct e.neve_fund_code fnd_code, to_char(e.ID_NEVE_NAV_DATE, 'yyyymmdd') to_fdate,'manual' timeflag,'0' luodiflag,'2' priority,''threadname,'0'status,sysdate last_time,'"+timeFlag+"' des "+
						"FROM NAV_EVENT E "+
						" WHERE "+
						" ID_NEVE_NAV_DATE <= TO_DATE(to_char(sysdate,'YYYY-MM-DD'),'YYYY-MM-DD') -1  "+
						" and (e.neve_fund_code like 'H___00' or e.neve_fund_code not like 'H%') and  e.neve_validity_status in('R','Y') "+
						" and e.neve_creation_date>=to_date(to_char(sysdate,'yyyy-mm-dd')||' "+nav_start_time+":00','yyyy-mm-dd hh24:mi:ss')"+
						" and e.neve_creation_date<to_date(to_char(sysdate,'yyyy-mm-dd')||' "+timeFlag+":00','yyyy-mm-dd hh24:mi:ss')"+
						" and not exists("+
						" select 1 from T_FUND_SET_LOGS where  log_type <> '4' and fnd_code=e.neve_fund_code and fdate=to_char(e.ID_NEVE_NAV_DATE,'yyyymmdd') and update_time>e.neve_creation_date"+
						")and not exists("+
						" select 1  from T_FUND_SET_LOG_QD where fnd_code = e.neve_fund_code  and fdate = to_char(e.ID_NEVE_NAV_DATE, 'yyyymmdd') and update_time>e.neve_creation_date )";
				
			}else if(timeFlag.equals("11:30")){
				// The event part matches the plain slots. The union adds log rows updated today
				// from 09:30 up to 11:30, marked luodiflag '1' and priority '3'.
				strSQL="  SELECT distinct e.neve_fund_code fnd_code, to_char(e.ID_NEVE_NAV_DATE, 'yyyymmdd') to_fdate,'manual' timeflag,'0' luodiflag,'2' priority,''threadname,'0'status,sysdate last_time,'"+timeFlag+"'des "+
						"FROM NAV_EVENT E "+
						"WHERE  "+
						" ID_NEVE_NAV_DATE <= TO_DATE(to_char(sysdate,'YYYY-MM-DD'),'YYYY-MM-DD') -1  "+
						" and (e.neve_fund_code like 'H___00' or e.neve_fund_code not like 'H%') and  e.neve_validity_status in('R','Y') "+
						" and e.neve_creation_date>=to_date(to_char(sysdate,'yyyy-mm-dd')||' "+nav_start_time+":00','yyyy-mm-dd hh24:mi:ss')"+
						" and e.neve_creation_date<to_date(to_char(sysdate,'yyyy-mm-dd')||' "+timeFlag+":00','yyyy-mm-dd hh24:mi:ss')"+
						" and not exists("+
						" select 1 from T_FUND_SET_LOGS where  log_type <> '4' and fnd_code=e.neve_fund_code and fdate=to_char(e.ID_NEVE_NAV_DATE,'yyyymmdd') and update_time>e.neve_creation_date"+
						")and not exists("+
						" select 1  from T_FUND_SET_LOG_QD where fnd_code = e.neve_fund_code  and fdate = to_char(e.ID_NEVE_NAV_DATE, 'yyyymmdd') and update_time>e.neve_creation_date )"+
						"  union all "+
						" select distinct fnd_code,to_char(fdate),'manual' timeflag,'1' luodiflag,'3' priority,'' threadname,'0' status,sysdate last_time,'"+timeFlag+"' des from t_fund_set_logs t where  log_type not in('4','3') and "+
						"t.update_time >= to_date(to_char(sysdate,'YYYY-MM-DD')||' 09:30:00','YYYY-MM-DD HH24:mi;ss') "+
						"and t.update_time <  to_date(to_char(sysdate,'YYYY-MM-DD')||' 11:30:00','YYYY-MM-DD HH24:mi;ss')";
			}else if(timeFlag.equals("15:30")){
				// Like 11:30, but the log rows come from the 11:30 to 15:30 update window of
				// today.
				strSQL="  SELECT distinct e.neve_fund_code fnd_code, to_char(e.ID_NEVE_NAV_DATE, 'yyyymmdd') to_fdate,'manual' timeflag,'0' luodiflag,'2' priority,''threadname,'0'status,sysdate last_time,'"+timeFlag+"'des "+
						"FROM NAV_EVENT E "+
						" WHERE "+
						" ID_NEVE_NAV_DATE <= TO_DATE(to_char(sysdate,'YYYY-MM-DD'),'YYYY-MM-DD') -1  "+
						" and (e.neve_fund_code like 'H___00' or e.neve_fund_code not like 'H%') and  e.neve_validity_status in('R','Y') "+
						" and e.neve_creation_date>=to_date(to_char(sysdate,'yyyy-mm-dd')||' "+nav_start_time+":00','yyyy-mm-dd hh24:mi:ss')"+
						" and e.neve_creation_date<to_date(to_char(sysdate,'yyyy-mm-dd')||' "+timeFlag+":00','yyyy-mm-dd hh24:mi:ss')"+
						" and not exists("+
						" select 1 from T_FUND_SET_LOGS where  log_type <> '4' and fnd_code=e.neve_fund_code and fdate=to_char(e.ID_NEVE_NAV_DATE,'yyyymmdd') and update_time>e.neve_creation_date"+
						")and not exists("+
						" select 1  from T_FUND_SET_LOG_QD where fnd_code = e.neve_fund_code  and fdate = to_char(e.ID_NEVE_NAV_DATE, 'yyyymmdd') and update_time>e.neve_creation_date )"+
						"  union all  "+
						" select distinct fnd_code,to_char(fdate),'manual' timeflag,'1' luodiflag,'3' priority,'' threadname,'0' status,sysdate last_time,'"+timeFlag+"' des from t_fund_set_logs t where  log_type not in('4','3') and "+
						"t.update_time >= to_date(to_char(sysdate,'YYYY-MM-DD')||' 11:30:00','YYYY-MM-DD HH24:mi;ss') "+
						"and t.update_time <  to_date(to_char(sysdate,'YYYY-MM-DD')||' 15:30:00','YYYY-MM-DD HH24:mi;ss')";
			}
			loger.info("SelectSQL:"+strSQL);
			// A fresh connection is opened on every call and closed in the finally block, so
			// nothing is held between runs.
			con=DBConnection_gp3.connectDB();
			try {
				// The selected columns must match t_symedex_fundcode in order after the id, because
				// the insert names no columns.
				strSQL="insert into t_symedex_fundcode select seq_symedex_fundcode_id.nextval, z.* from ("+strSQL+")z";
				loger.info("strSQL:"+strSQL);
				st=con.createStatement();
				st.execute(strSQL);
			} catch (SQLException e) {
				// The failure is only logged and printed, so the method still returns normally and
				// the caller cannot tell that no rows were inserted.
				this.loger.error("PrepareFundCodeByTime SQLException:"+e.getMessage());
				e.printStackTrace();
			}finally{				
				// Each close sits in its own try, so a failure closing one resource does not stop
				// the other from being closed.
				try{ if(con!=null) con.close(); con=null; }catch(Exception e){}
				try{ if(st!=null) st.close(); st=null; }catch(Exception e){}
			}
		}
	}
	
	/**
	 * "manual" starts a SymedexManager thread. An argument with ':' runs that one slot. With no
	 * arguments the current time is used. Any other single argument is rejected.
	 */
	public static void main(String args[]){
		if(args.length==1){
			if(args[0].equals(Common.MANUAL_SYMEDEX_FLAG)){
				// The thread gets the flag string itself, and main returns without waiting for the
				// thread.
				SymedexManager luodimanager=new SymedexManager(args[0]);
				new Thread(luodimanager).start();
			}
			else if(args[0].contains(":")){
				AutoSymedex ld=new AutoSymedex();
				ld.PrepareFundCodeByTime(args[0]);
			}
			else System.out.println("param input error!!!!");
		}else{
			// Two or more arguments also land here and are treated the same as none, so the
			// current time is used.
			AutoSymedex ld=new AutoSymedex();
			ld.PrepareFundCodeByTime(null);
		}
	}
}
