/*
 * Holds an in-memory queue of fund rows, shared by a producer that refills it from
 * t_symedex_fundcode and worker threads that take rows one at a time, all coordinated by wait and
 * notify on fund_Pool. LoadFundToPool refills only an empty queue and otherwise waits, while
 * FetchFundFromPool hands out the head and wakes a waiter when it takes the last row. Batch size
 * and, in manual mode, the stop time come from t_symedex_param and are re-read before every load
 * after the first. isLoadFundOver becomes true when a load finds nothing and the run is judged
 * finished, and nothing resets it.
 */
package symedex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import util.Common;
import util.DBConnection_gp3;
import util.Logger;

public class SymedexFundPool {

	

	/**
	 * Per-load row limit, which SymedexManager also uses as its worker count; it stays 0 until a
	 * parameter value parses.
	 */
	private  int max_Pool_Size = 0;
	private  int total_Load_Count = 0 ;
	private  int total_Fetch_Count = 0 ;
	/**
	 * Digits only, so "22:30" is stored as "2230"; it is set only in manual mode.
	 */
	private  String manual_symedex_stoptime ;
	
	
	private  boolean isLoadFundOver =false;
	
	private final String LOAD_FUND_FLAG;
	private  boolean isManualSymedex ;
	private int loadCnt = 0 ;
	
	
	
	/**
	 * These are reused across loads; closeConnection nulls all four, so the statements are
	 * prepared again on the next attempt.
	 */
	private Connection con;
	private PreparedStatement ps_param;
	private PreparedStatement ps_loadFundCode;
	private PreparedStatement ps_updateStatus;
	
	
		
	
	
	/**
	 * Monitor for every wait and notify in this class; the check-then-act steps still lock it,
	 * because the synchronized wrapper guards only single calls.
	 */
	private List<FundCode> fund_Pool = Collections.synchronizedList(new ArrayList<FundCode>()) ;
	private Logger loger ;
	
	public SymedexFundPool (String load_Fund_flag){
			this.LOAD_FUND_FLAG = load_Fund_flag;
			this.isManualSymedex = load_Fund_flag.equals(Common.MANUAL_SYMEDEX_FLAG);
			loger = Logger.getLogger("System");
			loger.info("LOAD_FUND_FLAG:"+LOAD_FUND_FLAG);
			loadParam();
		}
	
	
	public boolean isManualSymedex(){
		return isManualSymedex ;
	}
	
	
	/**
	 * Producer step: it refills an empty queue and returns the new size, or waits for a notify and
	 * returns the size then. In manual mode an empty load neither notifies nor ends the run unless
	 * the stop window is reached, so the caller simply tries again.
	 */
	public int LoadFundToPool (){
		synchronized (fund_Pool) {
			if(fund_Pool.size()  <= 0){
				loger.info("start load fund , pool size:"+fund_Pool.size());
				
				fund_Pool.addAll(LoadFundCode());
				
				if(isManualSymedex()){
					if(fund_Pool.size() > 0){
						fund_Pool.notifyAll();
					}else if(isOverManualSymedexTime()){
						this.isLoadFundOver = true ;
						fund_Pool.notifyAll();
						loger.info("fund_pool is load over! total load Fund:"+total_Load_Count);
					}
				}else{
					if(fund_Pool.size() <=0){
						this.isLoadFundOver = true ;
						loger.info("fund_pool is load over! total load Fund:"+total_Load_Count);
					}
					// Notifies even after an empty load, so blocked fetchers wake, return null and
					// then see isLoadFundOver.
					fund_Pool.notifyAll();
				}
			
			}else{
				try {
					loger.info("LoadFundToPool waiting....");
					fund_Pool.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		
			return fund_Pool.size() ;
		}
	}
	
	/**
	 * Removes colons from the current time and compares it as an integer with the stop time,
	 * giving true only within one unit: with 2230, current values 2229 to 2231 give true and 2232
	 * gives false. Any parse failure, including a null stop time in auto mode, gives false.
	 */
	protected boolean isOverManualSymedexTime() {
		try{
			int currentTime = Integer.parseInt(Common.getCurrentTimeFormatString().replace(":", ""));
			int endTime = Integer.parseInt(manual_symedex_stoptime) ;
			
			if(Math.abs( currentTime - endTime) <=1 ) return true ;
			else return false ;
		}catch(Exception e){
			return false ;
		}
		
	}


	/**
	 * Reads up to max_Pool_Size pending rows (status 0) for this flag and marks each one status 1
	 * as it is read, so later loads skip it. It makes at most two attempts, reconnecting after an
	 * SQLException; a manual run inside the stop window returns an empty list.
	 */
	private Collection<? extends FundCode> LoadFundCode() {
		
		if(loadCnt >0) loadParam();
		loadCnt ++;
		loger.info("第 "+loadCnt+" 次加载套帐,max_Pool_Size:"+max_Pool_Size);
		
		
		List<FundCode> fundCodeList = new ArrayList<FundCode>(max_Pool_Size);
		
		ResultSet rs = null ;
		int retryLoadCount = 0;
		loger.info("start LoadFundCode ");
		long t1 = System.nanoTime();
		int id = 0 ;
		while(++retryLoadCount < 3 ){
			
			if(isManualSymedex && isOverManualSymedexTime() ) break ;
			
			openConnection();
			
			try{
				// Rownum is assigned after the inner ORDER BY, so rid<=? keeps the first rows by
				// priority, then newest fdate, then id.
				if(ps_loadFundCode == null){
					ps_loadFundCode = con.prepareStatement(	"select * from(" +
																" select rownum rid , b.* from (" +
																"select  t.* from t_symedex_fundcode t where status=0 and timeflag=? order by priority,fdate desc,id" +
																")b" +
															") where rid<=?");
				}
				
				if(ps_updateStatus == null){
					ps_updateStatus = con.prepareStatement("update t_symedex_fundcode set status=1,last_time=sysdate where id=?");
				}
				
				ps_loadFundCode.setString(1, LOAD_FUND_FLAG);
				ps_loadFundCode.setInt(2, max_Pool_Size);
				rs = ps_loadFundCode.executeQuery();
				
				while(rs.next()){
					id = rs.getInt("id");
					FundCode fundCode = new FundCode(String.valueOf(id),
													 rs.getString("fundcode"),
													 rs.getString("fdate"),
													 rs.getString("luodiflag"),
													 LOAD_FUND_FLAG,
													 rs.getString("des")
													) ;
					fundCodeList.add(fundCode);
					
					ps_updateStatus.setInt(1, rs.getInt("id"));
					ps_updateStatus.executeUpdate();
					loger.info("current load fundcode id:"+id);
					total_Load_Count ++;
				}
				
				loger.info("update success!!");
				break ;
				
			}catch(SQLException e){
				loger.error("updateBeforeCall exception:"+e.getMessage());
				closeConnection();
			}
		 }
		loger.info(" LoadFundCode end "+" total_Load_Count:"+total_Load_Count+"  loadtimes:"+retryLoadCount+" cost time:"+((System.nanoTime()-t1)/1000000)+" ms");
		return fundCodeList ;
		
	}







	/**
	 * A missing row falls back to 20; a non-numeric value leaves max_Pool_Size unchanged, which is
	 * 0 on the first call.
	 */
	private void loadParam() {
		String pvalue = "20";
		String pname = "auto_symedex_threads";
		if(isManualSymedex() ) pname = "manual_symedex_threads";
		
		pvalue = loadParam(pname);
		if(pvalue == null){
			pvalue = "20";
		}
		try{
			max_Pool_Size = Integer.parseInt(pvalue);
		}catch(Exception e){ }
		
		
		if(isManualSymedex() ){
			pname = "manual_symedex_stoptime";
			pvalue = loadParam(pname);
			if(pvalue == null){
				pvalue = "2230";
			}
			manual_symedex_stoptime = pvalue.replace(":", "");
		}
		
		
	}


	/**
	 * Reads one parameter and touches its last_time in at most two attempts; it returns null if
	 * the row is absent or both attempts fail.
	 */
	private String loadParam(String pname ) {
		int loadCount = 0 ;
		loger.info("start loadParam: "+pname );
		Statement st = null ;
		ResultSet rs = null ;
		String pvalue = null ;
		while(++loadCount <3){
			openConnection() ;
			try{
				st = con.createStatement();
				rs = st.executeQuery("select pvalue from t_symedex_param where pname='"+pname+"'");
				if(rs.next()){
					pvalue = rs.getString(1);
				}
				st.executeUpdate("update t_symedex_param set last_time=sysdate where pname='"+pname+"'");
				
				
				break ;
			}catch(SQLException e){
				loger.error("  loadParam exception:"+e.getMessage());
				closeConnection();
			}
			finally{
				loger.info(" param ["+pname+"]  value is : "+pvalue);
				try{
					if(rs != null) rs.close();
				}catch(Exception e){}
				try{
					st.close();
				}catch(Exception e){}
			}
		}
		return pvalue ;
		
	}


	/**
	 * Consumer step: on an empty, unfinished queue it waits once and returns null after waking
	 * without checking again, so callers must loop; on a finished, empty queue it returns null at
	 * once. Taking the last row calls notify, which wakes one waiter on fund_Pool, either the
	 * producer or a fetcher.
	 */
	public  FundCode FetchFundFromPool(){
		synchronized (fund_Pool) {
			
			if(fund_Pool.size()  <= 0 && !isLoadFundOver()){
				try {
					fund_Pool.wait();
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			}else if(fund_Pool.size() > 0){
			
			
				FundCode fundCode = fund_Pool.remove(0);
				loger.info("当前容量："+ fund_Pool.size());
				if(fund_Pool.size() <= 0 ) fund_Pool.notify();
				
				
				return fundCode ;
			}
		}
		return null ;
	}
	
	
	private void openConnection(){
		try{
			loger.info("fundPool Start Open Connection!!");
			if(con ==null || con.isClosed()){
				con = DBConnection_gp3.connectDB();
				loger.info("with the result: con "+con);
			}
		}catch(SQLException e){
			closeConnection();
			loger.error("Open Connection Exception:"+e.getMessage());
		}
	}
	
	/**
	 * Closes the statements before the connection and nulls each field even when close throws, so
	 * each one is prepared again on next use.
	 */
	public void closeConnection(){
		
		try {
			loger.info("start close ps_param!!");
			if(ps_param!=null) ps_param.close();
			ps_param = null ;
			loger.info("close success!");
		} catch (Exception e) {ps_param = null ;}
		
		try {
			loger.info("start close ps_loadFundCode!!");
			if(ps_loadFundCode!=null) ps_loadFundCode.close();
			ps_loadFundCode = null ;
			loger.info("close success!");
		} catch (Exception e) {ps_loadFundCode = null ;}
		
		try {
			loger.info("start close ps_updateStatus!!");
			if(ps_updateStatus!=null) ps_updateStatus.close();
			ps_updateStatus = null ;
			loger.info("close success!");
		} catch (Exception e) {ps_updateStatus = null ;}
		
		
		try {
			loger.info("start close connection!!");
			if(con!=null) con.close();
			con = null ;
			loger.info("close success!");
		} catch (Exception e) {con = null ;}
		
	
	}
	
	public void closeloger(){
		loger.close();
	}
	



	public int getTotal_Load_Count() {
		return total_Load_Count;
	}



	public String getLOAD_FUND_FLAG() {
		return LOAD_FUND_FLAG;
	}



	public int getTotal_Fetch_Count() {
		return total_Fetch_Count;
	}



	public int getMax_Pool_Size() {
		return max_Pool_Size;
	}



	public boolean isLoadFundOver() {
		return isLoadFundOver;
	}
	
	

	

	
	
	
	
	
	
	
	
}
