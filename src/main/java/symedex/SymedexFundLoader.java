/*
 * A Runnable that keeps calling pool.LoadFundToPool until the pool reports loading over, pausing
 * between rounds, then closes the pool's connection.
 */
package symedex;

public class SymedexFundLoader implements Runnable{
	private SymedexFundPool pool;
	
	public SymedexFundLoader(SymedexFundPool pool) {
		super();
		this.pool = pool;
	}

	@Override
	public void run() {
		int ntryTimes=0;
		int nloadcnt=0;
		boolean loadExitFlag=pool.isLoadFundOver();
		while (!loadExitFlag) {
			nloadcnt=pool.LoadFundToPool();
			loadExitFlag=pool.isLoadFundOver();
			if(loadExitFlag) break;
			try {
				if(pool.isManualSymedex()){
					if(nloadcnt==0){ntryTimes++;}
					else{ntryTimes=0;}
					// In manual mode, more than three empty loads in a row slow polling from 10 ms
					// to 30 s, and any non-empty load resets the count.
					if(ntryTimes>3)Thread.sleep(30*1000);
					else Thread.sleep(10);
				}
				else Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		pool.closeConnection();
	}

}
