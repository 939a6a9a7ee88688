/*
 * Packs a workspace project's folder into a temporary .war and uploads it to the platform over
 * HTTP. It then asks the platform to deploy the uploaded file under the given context and records
 * the deploy in the project's preferences. run() only schedules the job, and the work happens in
 * run(IProgressMonitor) on a worker thread. Any exception along the way shows one error dialog and
 * ends the job as cancelled without calling back.
 */
package welteria;

import com.jelastic.api.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.swt.widgets.Display;

/**
 * Deploys a workspace project as a .war to an environment under a context, and stores what was
 * deployed in the project's preferences, where DeployPreviousAction reads it.
 */
public class JelasticDeployer extends Job {
	private final String projectName;
	private final String appid;
	private final String host;
	private final String context;
	private final Runnable callback;

	/**
	 * The second argument is not used; callers pass "". host is the environment's domain, and
	 * callback, when not null, runs on the display thread once the deploy is done.
	 */
	public JelasticDeployer(String projectName, String unused, String appid, String host, String context, Runnable callback) {
		super("Deploying " + projectName + "...");
		this.projectName = projectName;
		this.appid = appid;
		this.host = host;
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Returns as soon as the job is scheduled, before the deploy has run.
	 */
	public void run() {
		schedule();
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		try {
			monitor.beginTask("Packing " + projectName + ".war...", 0);
			// createTempFile needs a prefix of at least three characters, so a project name
			// shorter than that throws IllegalArgumentException into the catch below. The
			// temporary file is deleted only when the JVM exits, not after the upload.
			File war = File.createTempFile(projectName, ".war");
			war.deleteOnExit();
			pack(project.getLocation().toFile().toPath(), war);
			String session = JelasticSession.getInstance().getSession();
			UploadResponse upload = upload(war, session, monitor);
			// The upload's answer carries the file name the platform stored the archive under, and
			// deployApp below needs that name rather than the local path.
			if (!upload.isOK()) throw new Exception(upload.getError());
			monitor.beginTask("Deploying to " + host + "...", 0);
			Response response = JelasticSession.getInstance().control(appid, session).deployApp(upload.getFile(), context);
			if (!response.isOK()) throw new Exception(response.getError());
			// The four keys are written only after both the upload and the deploy succeed. flush
			// persists them in the project's settings so they outlast the session.
			IEclipsePreferences node = new ProjectScope(project).getNode(Activator.PLUGIN_ID);
			node.put("deployed_last_host", host);
			node.put("deployed_last_appid", appid);
			node.put("deployed_last_context", context);
			node.put("deployed_last_project", projectName);
			node.flush();
		} catch (Exception ex) {
			// Every failure, from packing to flushing, ends here: the steps after the failing one
			// do not run and the callback is skipped.
			JelasticSession.showError("Error deploying " + projectName, ex.getMessage());
			return Status.CANCEL_STATUS;
		}
		monitor.done();
		// The callback runs on the display thread because the caller uses it to refresh widgets.
		if (callback != null) Display.getDefault().asyncExec(callback);
		return Status.OK_STATUS;
	}

	/**
	 * Zips every file under the project's folder into the .war.
	 */
	private static void pack(Path folder, File war) throws IOException {
		List<Path> files;
		// Files.walk holds directory handles open until the stream is closed. It also lists
		// folders, which the filter drops because only files become zip entries.
		try (Stream<Path> walk = Files.walk(folder)) {
			files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
		}
		try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(war.toPath()))) {
			for (Path file : files) {
				// Entry names are relative to the project folder and use '/' as zip requires. For
				// example, on Windows C:\ws\app\WEB-INF\web.xml under C:\ws\app becomes
				// WEB-INF/web.xml.
				zip.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace(File.separatorChar, '/')));
				Files.copy(file, zip);
				zip.closeEntry();
			}
		}
	}

	/**
	 * Sends the .war to the platform, showing the speed and the time left in the monitor.
	 */
	private UploadResponse upload(File war, String session, IProgressMonitor monitor) throws IOException {
		String name = projectName + ".war";
		// Only the file name is URL-encoded, and the session is appended as it is. A project named
		// shop gives fname=shop.war.
		URL url = new URL(JelasticSession.getInstance().getAppURL() + "upload?session=" + session + "&fname=" + URLEncoder.encode(name, StandardCharsets.UTF_8));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		// Fixed-length streaming sends Content-Length up front and streams the body without
		// buffering the whole file in memory.
		connection.setFixedLengthStreamingMode(war.length());
		ProgressResponse progress = new ProgressResponse();
		progress.setTotal((int) war.length());
		monitor.beginTask("Uploading " + name + "...", progress.getTotal());
		try (InputStream in = new FileInputStream(war); OutputStream out = connection.getOutputStream()) {
			byte[] buffer = new byte[8192];
			// The file is read in chunks of up to 8 KB, and each chunk advances the monitor by its
			// byte count, so the bar reaches the total set above.
			for (int length; (length = in.read(buffer)) > 0;) {
				out.write(buffer, 0, length);
				progress.add2Current(length);
				monitor.worked(length);
				// The sub-task text is rewritten after every chunk with ProgressResponse's current
				// speed and remaining time.
				monitor.subTask(progress.getSpeed() / 1024 + " KB/s, " + progress.getTime() + " s left");
			}
		}
		// getInputStream throws an IOException for HTTP error statuses, which reaches the job's
		// catch. Otherwise the JSON body is parsed into an UploadResponse.
		try (InputStream in = connection.getInputStream()) {
			return new UploadResponse().fromString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
