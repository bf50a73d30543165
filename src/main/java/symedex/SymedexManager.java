/*
 * Starts one fund pool for a time flag, plus a loader thread and a set of worker threads. Then,
 * every two seconds, it resizes the worker set to the pool's current max_Pool_Size until loading
 * is over. In manual mode nothing starts if the stop window has already been reached.
 */
package symedex;

import java.util.Arrays;

import util.Common;
import util.Logger;

public class SymedexManager implements Runnable{
	
	private SymedexFundPool pool ;
	private Logger loger ;
	private SymedexWorker[] workers;
	private SymedexFundLoader fundLoad ;
	public SymedexFundPool getPool() {
		return pool;
	}



	private int workerNo = 0;
	private boolean startManageFlag = true ;
	


	public SymedexManager (String timeFlag){
		this.pool = new SymedexFundPool(timeFlag);
		this.loger = Logger.getLogger("SymedexManager");
		
		if(pool.isManualSymedex()){
			if(pool.isOverManualSymedexTime()){
				startManageFlag = false ;
			}
		}
		
		if(startManageFlag){
		
			fundLoad = new SymedexFundLoader(pool);
			new Thread(fundLoad).start();
			
			int poolSize = pool.getMax_Pool_Size() ;
			loger.info("Pool_Size:"+poolSize);
			
			workers = new SymedexWorker[poolSize];
			
			
			while(workerNo < workers.length && !pool.isLoadFundOver()){
			
				workers[workerNo] = new SymedexWorker(pool,"symedex_Worker_"+workerNo);
			    new Thread(workers[workerNo]).start();
			    workerNo ++;
			}
		}else{
			loger.info("Manual Symedex is Stop,please check manual_symedex_stoptime param!");
		}
		
		
	}

	@Override
	public void run() {
		loger.info("symedex Manager start work!!!!");
		// When startup was skipped, startManageFlag is false, so this loop never touches the null
		// workers array.
		while ( startManageFlag && !pool.isLoadFundOver()) {
			try {
			
				loger.info("symedex Manager sleeping..... pool.isLoadFundOver() " + pool.isLoadFundOver() + " Max_Pool_Size....... " + pool.getMax_Pool_Size());
				
				Thread.sleep(2000);
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
			
			ManageWorker(pool.getMax_Pool_Size());
		
		}
		
		loger.info(" symedex Manager stop  !!!!! "+pool.isLoadFundOver());
	}



	/**
	 * Shrinking asks the highest-numbered workers to stop, each after its current fund, and
	 * truncates the array; growing pads the array with nulls and fills the new slots. workerNo
	 * only increases, so names stay unique: going from 20 workers to 15 stops slots 19 down to 15,
	 * and a later rise to 18 starts three workers named from workerNo onward.
	 */
	private void ManageWorker(int max_Pool_Size) {
		
		int nWorkers = workers.length ;
		
		if(max_Pool_Size == nWorkers) return ;
			
		
		loger.info("need worker :"+max_Pool_Size+" ,current workers :"+nWorkers);
		if(nWorkers > max_Pool_Size){
			for(int i = nWorkers -1 ; i >= max_Pool_Size ; i--  ){
				workers[i].stopSymedexRequest();
				loger.info(workers[i].getWorkerName()+" is stoping symedex!");
				
			}
			workers = Arrays.copyOf(workers, max_Pool_Size);
		}else{
		
			workers = Arrays.copyOf(workers, max_Pool_Size);
			
			for(int i = nWorkers ; i < max_Pool_Size ; i++){
				workers[i] = new SymedexWorker(pool,"symedex_Worker_"+workerNo);
				new Thread(workers[i]).start();
				
				loger.info("new symedex worker symedex_Worker_"+workerNo+" start work!!!!");
				workerNo ++;
				
			}
		}
	
	}

	public static void main (String args[]){
		SymedexManager luodimanager ;
		
		// No argument selects manual mode and one argument is used as the time flag; with more
		// arguments nothing starts.
		if(args.length == 0 ){
			//手动执行的标志 
			luodimanager = new SymedexManager(Common.MANUAL_SYMEDEX_FLAG);
			new Thread(luodimanager).start();
		}else if(args.length == 1 ){
			luodimanager = new SymedexManager(args[0]);
			new Thread(luodimanager).start();
		}
		
		
	}
	
	
}
