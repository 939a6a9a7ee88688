/*
 * Runs the Show logfile menu command. For a LogFile it schedules that file's job directly. For a
 * LogsKeyword it first builds a LogFile entry from the keyword and then schedules that entry's
 * job.
 */
package welteria;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.json.JSONException;
import org.json.JSONObject;

class ShowLogFileAction extends Action {
	final JelasticViewMenuListener menuListener;

ShowLogFileAction(JelasticViewMenuListener menuListener) {
	this.menuListener = menuListener;
}

public void run() {
	super.run();

	ISelection is = menuListener.view.treeViewer.getSelection();
	IStructuredSelection selection = (IStructuredSelection) is;
	if (!selection.isEmpty()) {
		Object element = selection.getFirstElement();
		if (element instanceof LogFile) {

			LogFile logfile = (LogFile) element; 
			// If getJob returns null, calling schedule() here throws.
			logfile.getJob(new ShowLogFileJobCallback(this)).schedule();
		} else
		if (element instanceof LogsKeyword) {

			LogsKeyword keyword = (LogsKeyword) element;
			//build a log file entry from the keyword's name and path so it can be read like a file
			JSONObject fakeLogFileJSON = new JSONObject();
			try {
				// isdir is set to false so isDir() reports a file. length is a fixed 0, and name
				// comes from the keyword text.
				fakeLogFileJSON.put("isdir", false);
				fakeLogFileJSON.put("name", keyword.getString("keyword"));
				fakeLogFileJSON.put("length", 0);
				fakeLogFileJSON.put("path", keyword.getString("path")); 
				// The keyword becomes the entry's parent, so the job can reach the owning node for
				// its id and name.
				LogFile logfile = new LogFile(keyword, fakeLogFileJSON.toString()); 
				logfile.getJob(new ShowLogFileCallback(this)).schedule();
			} catch (JSONException e) {
				e.printStackTrace();
			} 
		}
	}
}
}
