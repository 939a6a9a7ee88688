/*
 * Runnable passed to a log file's read job. Its run does nothing.
 */
package welteria;

class ShowLogFileJobCallback implements Runnable {
	final ShowLogFileAction action;

ShowLogFileJobCallback(ShowLogFileAction action) {
	this.action = action;
}

@Override
public void run() {
}
}
