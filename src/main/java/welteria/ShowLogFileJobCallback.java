package welteria;

/**
 * Posted to the display thread once a selected log file has been read.
 */
class ShowLogFileJobCallback implements Runnable {
	final ShowLogFileAction action;{
	}

ShowLogFileJobCallback(ShowLogFileAction outerinstance) {
	action = outerinstance;


}

@Override
public void run() {
}
}
