/*
 * Runnable whose run method checks a private flag and does nothing.
 */
package cn.galridor.common.worker;

public class PollingWorker implements Runnable{
	private boolean running;
	@Override
	public void run() {
		if(running){
			
		}
	}

}
