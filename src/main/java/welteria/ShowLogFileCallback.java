/*
 * Runnable passed to a keyword-built log file job. Its run does nothing.
 */
package welteria;

class ShowLogFileCallback implements Runnable {
	final ShowLogFileAction action;

ShowLogFileCallback(ShowLogFileAction action) {
	this.action = action;
}

@Override
public void run() {
}
}
