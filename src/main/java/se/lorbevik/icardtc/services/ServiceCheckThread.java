package se.lorbevik.icardtc.services;

class ServiceCheckThread extends Thread {
	
	final CommunicationService service;

	
	ServiceCheckThread(CommunicationService service){
		this.service = service;
	}

	
	/**
	 * Spins until the service's checkingEnabled becomes false, holding this thread's own lock the
	 * whole time.
	 */
	@Override
	public void run(){

		// busy-wait as long as service checking is enabled
		synchronized (this) {
			while (service.checkingEnabled) {

			}
		}
	}
	
	
}
