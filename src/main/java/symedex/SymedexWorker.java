/*
 * Runs one worker thread that keeps taking fund rows from the shared pool and runs
 * P_DZ_AUTO_SYMEDEX_NEW for each on the worker's own connection. Each row's status moves to 2
 * before the call, then to 3 on success, 4 on any exception, or 5 when a repeat-time parameter
 * disables the run. The loop ends when the manager requests a stop or the pool reports loading
 * over, and then the worker closes its connection and logger.
 */
package symedex;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import util.Common;
import util.DBConnection_gp3;
import util.Logger;

public class SymedexWorker implements Runnable{
	private SymedexFundPool pool ;
	
	
	

	private Logger loger ;
	/**
	 * Set by the manager through stopSymedexRequest and checked only between funds, so a running
	 * procedure finishes first.
	 */
	private boolean stopSymedexFlag = false ;
	
	

	private String workerName ;
	
	private Connection con ;
	private PreparedStatement psUpdateBeforeCall ;
	private PreparedStatement psUpdateAfterCall ;
	
	private void openConnection(){
		try{
			loger.info("start Open Connection!!");
			if(con ==null || con.isClosed() ){
				con = DBConnection_gp3.connectDB();
				loger.info("with the result: con "+con);
			}
		}catch(SQLException e){
			closeConnection();
			loger.error("Open Connection Exception:"+e.getMessage());
		}
	}
	
	private void closeConnection(){
		
		try {
			loger.info("start close psUpdateBeforeCall!!");
			if(psUpdateBeforeCall!=null) psUpdateBeforeCall.close();
			psUpdateBeforeCall=null ;
			loger.info("close success!");
		} catch (Exception e) {psUpdateBeforeCall=null ;}
		
		try {
			loger.info("start close psUpdateAfterCall!!");
			if(psUpdateAfterCall!=null) psUpdateAfterCall.close();
			psUpdateAfterCall=null ;
			loger.info("close success!");
		} catch (Exception e) {psUpdateAfterCall=null ;}
		
		
		
		try {
			loger.info("start close connection!!");
			if(con!=null) con.close();
			con=null ;
			loger.info("close success!");
		} catch (Exception e) {con = null ;}
		
	
	}
	public void stopSymedexRequest(){
		this.stopSymedexFlag=true ;
	}
	
	public String getWorkerName(){
		return this.workerName ;
	}
	
	
	
	
	public SymedexWorker (SymedexFundPool pool,String workerName){
		this.pool = pool ;
		this.workerName = workerName ;
		loger = Logger.getLogger(workerName);
	}
	
	
	@Override
	public void run() {
		
		int fetchNullCount = 0 ;
		boolean manualFlag = pool.isManualSymedex() ;
		loger.info("manualFlag:"+manualFlag);
		// A null fetch means the pool was empty; the worker backs off 5 s in auto mode or 100 ms
		// in manual mode, then checks the stop conditions again.
		while(!stopSymedexFlag && !pool.isLoadFundOver()){
			
			FundCode fundCode = pool.FetchFundFromPool(); 
			
			if(fundCode == null){
				fetchNullCount ++ ;
				loger.info(workerName+"  获取套帐为NULL，连续次数："+fetchNullCount);
				if(!manualFlag){
					ThreadSleep(5000);
				}else{
					ThreadSleep(100);
				}
				continue ;
			}
			
			fetchNullCount = 0 ;
			
			loger.info(workerName+"   开始落地： "+fundCode.toString());
			
			callProd(fundCode) ;
			
			ThreadSleep(100);
		}
		
		closeConnection();
		loger.info(workerName+"    落地 结束!!!!");
		loger.close();
	}

	/**
	 * Marks the row as running under this worker's name, trying again once after reconnecting; if
	 * both attempts fail this is only logged and the call still goes ahead. The name is fixed per
	 * worker, so the statement is prepared once per connection.
	 */
	private void updateBeforeCall(FundCode fundCode) {
		int updateCount = 0;
		loger.info("start update before call prod ");
		long t1 = System.nanoTime();
		
		while(++updateCount < 3 ){
			openConnection();
			try{
				if(psUpdateBeforeCall == null){
					psUpdateBeforeCall = con.prepareStatement("update t_symedex_fundcode set status=2,threadname='"+workerName+"'" +
							",last_time=sysdate where id=?");
				}
				psUpdateBeforeCall.setInt(1, Integer.parseInt(fundCode.ID));
				psUpdateBeforeCall.executeUpdate();
				
				loger.info("update success!! cost time:"+((System.nanoTime()-t1)/1000000)+" ms");
				break ;
				
			}catch(SQLException e){
				loger.error("  updateBeforeCall exception:"+e.getMessage());
				closeConnection();
			}
			
		}
		
	}
	
	/**
	 * Writes the final status with the same two-attempt retry; failures are only logged.
	 */
	private void updateAfterCall(FundCode fundCode,int callResult) {
		int updateCount = 0;
		loger.info("start update After call prod  result:"+callResult);
		long t1 = System.nanoTime();
		
		while(++updateCount < 3 ){
			openConnection();
			try{
				if(psUpdateAfterCall == null){
					psUpdateAfterCall = con.prepareStatement("update t_symedex_fundcode set status=?" +
							",last_time=sysdate where id=?");
				}
				psUpdateAfterCall.setInt(1,  callResult);
				psUpdateAfterCall.setInt(2, Integer.parseInt(fundCode.ID));
				psUpdateAfterCall.executeUpdate();
				
				loger.info("update success!! cost time:"+((System.nanoTime()-t1)/1000000)+" ms");
				break ;
				
			}catch(SQLException e){
				loger.error("  psUpdateAfterCall exception:"+e.getMessage());
				closeConnection();
			}
			
		}
		
	}
	

	/**
	 * Maps the repeat time to its parameter name ("11:30", "15:30", "24:00" or "00:00"), and any
	 * other value returns false. A missing row or two failed attempts leave the default "1", so
	 * the run goes ahead; only a stored value of exactly "1" enables it.
	 */
	private boolean getRepeatSymedexFlag(String timeFlag) {
		int updateCount = 0;
		loger.info("getRepeatSymedexFlag   timeFlag:"+timeFlag);
		Statement st = null ;
		ResultSet rs = null ;
		String pname = null ;
		String symedexFlag ="1" ;
		
		if(timeFlag.equals("11:30")) pname = "1130_repeat_symedex_flag";
		else if(timeFlag.equals("15:30")) pname = "1530_repeat_symedex_flag";
		else if(timeFlag.equals("24:00") || timeFlag.equals("00:00") ) pname = "2400_repeat_symedex_flag";
		else return false ;
		
		loger.info("getRepeatSymedexFlag "+pname);
		
		
		
		while(++updateCount < 3 ){
			openConnection();
			try{
				st = con.createStatement();
				rs = st.executeQuery("select pvalue from t_symedex_param where pname='"+pname+"'");
				if(rs.next()){
					symedexFlag = rs.getString(1);
				}
				st.executeUpdate("update t_symedex_param set last_time=sysdate where pname='"+pname+"'");
				
				loger.info(pname+" param value:"+symedexFlag);
				break ;
				
			}catch(SQLException e){
				loger.error("  updateBeforeCall exception:"+e.getMessage());
				closeConnection();
			}finally{
				try{
					if(rs != null) rs.close();
				}catch(Exception e){}
				try{
					st.close();
				}catch(Exception e){}
			}
			
		}
		
		return symedexFlag.equals("1");
		
	}

	private void callProd(FundCode fundCode) {
		CallableStatement cs = null;
		String symedexFlag = fundCode.getSymedexFlag();
		// When the row's own time flag is not a repeat time, its des column decides, falling back
		// to an empty string, so a row loaded under another flag can still be handled as a repeat
		// run.
		String timeFlag = Common.isRepeatSymedexTime(fundCode.getTimeFlag()) ? fundCode.getTimeFlag() : (fundCode.desc == null ? "" :fundCode.desc);
		
		try{
			// Also opens the connection that the procedure call below uses.
			updateBeforeCall(fundCode);
			long t1 = System.currentTimeMillis();
			
			// This reduces to a repeat time with symedexFlag other than "0". Only then is the repeat
			// parameter consulted, and a disabled parameter gives status 5 without running the
			// procedure.
			if( Common.isRepeatSymedexTime(timeFlag) && (  !Common.isRepeatSymedexTime(timeFlag) || !symedexFlag.equals("0")  ) ){
				
				if(!getRepeatSymedexFlag(timeFlag) ){
					
					updateAfterCall(fundCode, 5);
				}else{
			
					loger.info("start P_DZ_AUTO_SYMEDEX_New fundCode: "+fundCode.getFundcode()+" fdate:"+fundCode.getFdate()+" timeflag:"+ timeFlag) ;
					cs = con.prepareCall("{Call P_DZ_AUTO_SYMEDEX_NEW(?,?,?) }");
					cs.setString(1, fundCode.getFundcode());
					cs.setString(2, fundCode.getFdate());
					cs.setString(3, symedexFlag);
					cs.execute() ;
				
				
					loger.info("luo di success cost time:"+ ( (System.currentTimeMillis()-t1)/1000)  +" s");
					updateAfterCall(fundCode, 3);
				}
			}else{
				// Reached for a non-repeat time flag, or for symedexFlag "0" at a repeat time, so
				// the procedure runs with no parameter check.
				loger.info("start P_DZ_AUTO_SYMEDEX_New fundCode: "+fundCode.getFundcode()+" fdate:"+fundCode.getFdate()+" timeflag:"+ timeFlag) ;
				
				cs = con.prepareCall("{Call P_DZ_AUTO_SYMEDEX_NEW(?,?,?) }");
				cs.setString(1, fundCode.getFundcode());
				cs.setString(2, fundCode.getFdate());
				cs.setString(3, symedexFlag);
				cs.execute() ;
			
			
				loger.info("luo di success cost time:"+ ( (System.currentTimeMillis()-t1)/1000)  +" s");
				updateAfterCall(fundCode, 3);
			}
			
		}catch(Exception e){
			// Any exception, whether from preparing the call or from running it, records status 4;
			// the error is logged after the update.
			updateAfterCall(fundCode, 4);
			loger.error("luo di fail!!!! Exception:"+e.getMessage());
		}
	}

	private void ThreadSleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	

}
