package welteria;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs the tests once the workbench has started, prints "N passed, N failed" and ends the
 * workbench, with exit status 1 when a test failed.
 */
public class TestRunner implements IStartup {
	static final Class<?>[] TESTS = { ViewTest.class, PreferencesTest.class, DeployTest.class, DataTest.class };

	public void earlyStartup() {
		Result result = JUnitCore.runClasses(TESTS);
		for (Failure failure : result.getFailures()) {
			System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
		}
		int failed = result.getFailureCount();
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		if (failed > 0) System.exit(1);
		Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
	}
}
