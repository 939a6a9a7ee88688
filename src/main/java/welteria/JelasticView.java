/*
 * Eclipse view that shows the session's Jelastic environments as a tree: the environment list at
 * the root, each environment's nodes entry and contexts below it, then each node's log keywords
 * and each keyword's log files. Tree content, labels, icons, ordering and element identity come
 * from the JSON-backed model objects. A background job loads the environment list once, sets it as
 * the viewer input and records the expanded paths. Other classes call saveState before a reload
 * and loadState after it, so expansion survives the model objects being rebuilt. Double-clicking a
 * node loads its logs the same way, and the context menu is rebuilt each time it opens.
 */
package welteria;

import com.google.gson.Gson;
import com.jelastic.api.development.response.interfaces.ArrayItem;
import com.jelastic.api.system.persistence.Template;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeNodeContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.part.ViewPart;
import org.json.JSONException;

public class JelasticView extends ViewPart {
	/**
	 * Read by the menu actions and refresh runnables to refresh the tree; null until
	 * createPartControl runs.
	 */
	public TreeViewer treeViewer;
	/**
	 * Expanded paths from the last saveState. This is null until the first save, which the initial
	 * load job performs after it sets the input.
	 */
	private TreePath[] state;
	/**
	 * Set to the live view in createPartControl; getInstance constructs a view only when none has
	 * been recorded yet.
	 */
	public static JelasticView instance = null;
	/**
	 * Label of every NodeList, and the one string the collator sorts first.
	 */
	private static final String NODES = "nodes";
	
	/**
	 * Call before a reload that rebuilds the model objects, so loadState has these paths to put
	 * back.
	 */
	public void saveState(){
		state = treeViewer.getExpandedTreePaths();
	}
	
	/**
	 * Reapplies the paths from the last saveState, so call it after the viewer has been refreshed
	 * with the new objects.
	 */
	public void loadState(){
		treeViewer.setExpandedTreePaths(state);
	}
	
	// Orders the "nodes" entry before all other children
	private class NodesFirstCollator extends Collator {

		/**
		 * Example: comparing "nodes" with "ROOT" gives -1, so the nodes entry leads. Any other
		 * pair falls back to the case-sensitive String.compareTo, so "B" sorts before "a". A
		 * context labelled "nodes" ties with the NodeList.
		 */
		@Override
		public int compare(String source, String target) {
			if (source.equals(NODES) && (! target.equals(NODES))) 
				return -1;
			else if (target.equals(NODES) && (! source.equals(NODES)))
				return 1;
			else return source.compareTo(target);   
		}

		@Override
		public CollationKey getCollationKey(String source) {
			return null;
		}

		@Override
		public int hashCode() {
			return 0;
		}

	}

	/**
	 * Wires up the sorter, comparer, providers, double-click handling and popup menu, then starts
	 * the asynchronous load. The tree stays empty until that job sets the input.
	 */
	@Override
	public void createPartControl(Composite parent) {
		instance = this;

		// One column with no side margins; the GridData set on the tree below makes it fill the
		// part.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 0;
		layout.marginHeight = 2;
		parent.setLayout(layout);
		treeViewer = new TreeViewer(parent);
		// ViewerSorter compares the label provider's texts with this collator, so the nodes entry
		// sorts above an environment's contexts.
		treeViewer.setSorter(new ViewerSorter(new NodesFirstCollator()));
		// Elements are equal when they are of one type and their keys match: every EnvironmentList
		// and every environment's NodeList is equal, environments match by domain, contexts by
		// context name, nodes by id, keywords by keyword and log files by name. Because identity
		// rests on these keys, paths saved before a refresh still match the rebuilt objects.
		treeViewer.setComparer(new IElementComparer() {
			public boolean equals(Object object1, Object object2) {
				// object1 must not be null. The class check keeps apart elements of different
				// types whose keys happen to match, such as a Context and a Node.
				return object2 != null && object1.getClass() == object2.getClass() && key(object1).equals(key(object2));
			}
			public int hashCode(Object element) {
				// This agrees with equals because equal elements have equal keys; every
				// EnvironmentList and NodeList shares one hash, since their key is one fixed
				// value.
				return key(element).hashCode();
			}
			private String key(Object element) {
				// optString does not throw on a missing field and returns a default instead, so
				// two elements that both lack the field compare equal.
				if (element instanceof Environment) return ((Environment) element).optString("domain");
				if (element instanceof Context) return ((Context) element).optString("context");
				if (element instanceof Node) return ((Node) element).optString("id");
				if (element instanceof LogsKeyword) return ((LogsKeyword) element).optString("keyword");
				if (element instanceof LogFile) return ((LogFile) element).optString("name");
				return "";
			}
		});
		treeViewer.setContentProvider(new TreeNodeContentProvider() {
			@Override
			public Object[] getElements(Object inputElement) {
				// The input is the EnvironmentList, so its environments become the top-level
				// items.
				return getChildren(inputElement);
			}

			@Override
			public Object[] getChildren(Object parentElement) {
				if (parentElement instanceof Environment) {
					// The NodeList is added first and the contexts after it, in the environment's
					// iteration order; the sorter then sets the shown order.
					ArrayList<Object> objectList = new ArrayList<Object>();
					objectList.add(((Environment)parentElement).getNodeList());
					for(Context ctx: ((Environment)parentElement)) {
						objectList.add(ctx);
					}
					return objectList.toArray();
				} else if (parentElement instanceof EnvironmentList) {
					ArrayList<Environment> envsList = new ArrayList<Environment>();
					for(Environment env: ((EnvironmentList) parentElement)) {
						envsList.add(env);
					}
					return envsList.toArray();
				} else if (parentElement instanceof NodeList) {
					ArrayList<Node> nodeList = new ArrayList<Node>();
					for(Node node: ((NodeList) parentElement)) {
						nodeList.add(node);
					}
					return nodeList.toArray();
				} else if (parentElement instanceof Node) {
					ArrayList<LogsKeyword> keywordsList = new ArrayList<LogsKeyword>();
					for(LogsKeyword keyword: ((Node) parentElement)) {
						keywordsList.add(keyword);
					}
					return keywordsList.toArray();
				} else if (parentElement instanceof LogsKeyword) {
					ArrayList<LogFile> fileList = new ArrayList<LogFile>();
					for(LogFile file: ((LogsKeyword) parentElement)) {
						// Directories are skipped, so only files appear under a keyword.
						if (file.isDir()) continue;
						fileList.add(file);
					}
					return fileList.toArray();
				} 
				return new Object[0];
			}

			@Override
			public Object getParent(Object element) {
				// Each model type keeps its own parent reference. EnvironmentList and any other
				// element return null, which ends the path at the root.
				if (element instanceof Environment) return ((Environment) element).getParent();
				else if (element instanceof Context) return ((Context) element).getParent();
				else if (element instanceof NodeList) return ((NodeList) element).getParent();
				else if (element instanceof Node) return ((Node) element).getParent();
				else if (element instanceof LogsKeyword) return ((LogsKeyword) element).getParent();
				else if (element instanceof LogFile) return ((LogFile) element).getParent();
				return null;
			}

			@Override
			public boolean hasChildren(Object element) {
				if (element instanceof EnvironmentList) {
					// Only the presence of a first environment is checked, so nothing is copied.
					return ((EnvironmentList) element).iterator().hasNext();
				} else if (element instanceof Environment) {
					// Always true, because getChildren always adds the NodeList.
					return true;
				} else if (element instanceof NodeList) {
					return (((NodeList) element).iterator().hasNext());
				} else if (element instanceof Node) {
					// A node shows an expander only when haveLogs is true and its keyword list is
					// not empty; its logs are fetched by double-clicking it.
					if (((Node) element).haveLogs()) {
						if (((Node) element).iterator().hasNext()) return true;
						else return false;
					} else return false;
				} else if (element instanceof LogsKeyword) {
					// Only files count, as getChildren leaves directories out.
					return getChildren(element).length > 0;
				} else return false;
			}
		});
		treeViewer.setLabelProvider(new LabelProvider() {
			// Each icon is made once, by its path or URL, and freed when the tree is disposed.
			private final Map<String, Image> images = new HashMap<String, Image>();

			// Loads a bundled icon through this class's loader and caches it by path. A missing
			// resource makes getResource return null, so openStream throws NullPointerException,
			// which the Node branch relies on. An IOException while reading leaves nothing cached.
			private Image image(String path) throws IOException {
				Image image = images.get(path);
				if (image == null) {
					try (InputStream stream = getClass().getClassLoader().getResource(path).openStream()) {
						image = new Image(null, stream);
					}
					images.put(path, image);
				}
				return image;
			}

			@Override
			public void dispose() {
				// Images are SWT resources that must be freed explicitly; clearing the map keeps
				// disposed images from being handed out again.
				for (Image image : images.values()) image.dispose();
				images.clear();
				super.dispose();
			}

			@Override
			public String getText(Object element) {
				// The labels also feed the sorter. An environment shows its domain, plus the
				// displayName in parentheses when present, for example "env1 (Shop)". On a JSON
				// error, environments and contexts get "ERROR", while nodes, keywords and files
				// fall through to toString.
				if (element instanceof EnvironmentList) {
					return "Environment list";
				} else if (element instanceof Environment) {
					try {
						if (((Environment) element).has("displayName")) 
							return ((Environment) element).getString("domain") + " (" + ((Environment) element).getString("displayName") + ")";
						else return ((Environment) element).getString("domain");
					} catch (JSONException e) {
						e.printStackTrace();
						return "ERROR";
					}
				} else if (element instanceof Context) {
					try {
						return ((Context) element).getString("context");
					} catch (JSONException e) {
						e.printStackTrace();
						return "ERROR";
					}
				} else if (element instanceof NodeList) {
					return NODES;
				} else if (element instanceof Node) {
					try {
						return ((Node) element).getString("realname");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (element instanceof LogsKeyword) {
					try {
						return ((LogsKeyword) element).getString("keyword");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (element instanceof LogFile) {
					try {
						return ((LogFile) element).getString("name");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				return element.toString();
			}
			
			public Image getImage(Object element) {
				// Status 1 picks the first icon and any other status picks the plain node icon. A
				// missing status is printed and falls through to the end, which returns null.
				if (element instanceof Environment) {
					try {
						int status = ((Environment) element).getInt("status");
						switch (status) {
							case 1:
								return image("icons/panel/node-select-all.png");			
							default:
								return image("icons/panel/node.png");	
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
				if (element instanceof Context) {
					try {
						return image("icons/panel/app-running.png");		
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 
				if (element instanceof NodeList) {
					try {
						return image("icons/panel/node-select-previous.png");		
					} catch (IOException e) {
						e.printStackTrace();
					}
				} 			
				if (element instanceof Node) {
					Node node = (Node)element;
					try {
						String nodeType = node.getString("nodeType");
						Image icon=null;
						try {
							// This looks up services/<type>.png with the type lower-cased, so type
							// "Abc" looks for abc.png. A missing file shows up as a
							// NullPointerException from image().
							icon = image("icons/panel/services/"+nodeType.toLowerCase()+".png");
						} catch(NullPointerException e) {
							// No bundled icon for this node type: use the icon of the matching template
							for(ArrayItem t: JelasticSession.getInstance().getTemplates().getArray() ) {
								Template template = (Template) t;
								if (template.getNodeType().equals(nodeType)) {
							        Gson gson = new Gson();
							        // Gson parses the data into a raw HashMap, and image16Url is
							        // read from it as a string.
							        Map<String,String> imagesDataMap = gson.fromJson(template.getImagesData(), HashMap.class);
							        String imgUrl =imagesDataMap.get("image16Url");
							        try {
							        	icon = images.get(imgUrl);
							        	// URL icons share the images map, so each URL is loaded
							        	// once and its image is freed with the bundled ones in
							        	// dispose.
							        	if (icon == null) images.put(imgUrl, icon = ImageDescriptor.createFromURL(new URL(imgUrl)).createImage());
							        	return icon;
							        } catch (IOException ex) {
							        	ex.printStackTrace();
							            try {
										   // When the URL fails, this tries the bundled file with
										   // only the first letter upper-cased, so "abc" gives
										   // Abc.png. A failure here is printed, and the loop goes
										   // on to later templates.
										   return image("icons/panel/services/"+nodeType.substring(0, 1).toUpperCase() + nodeType.substring(1)+".png");
							            } catch(Exception ex1) {
							            	ex1.printStackTrace();
							            }
							        }
								}
							}
							// Falls back to the generic icon when no template matched or no
							// matching template produced an image.
							if (icon == null) icon = image("icons/jelastic.png");
						}
						return icon;
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} 
				} 
				if (element instanceof LogsKeyword) {
					try {
						return image("icons/panel/folder_page_white.png");
				 	} catch (IOException e) {
						e.printStackTrace();
					}
				} 
				if (element instanceof LogFile) {
					try {
						return image("icons/panel/document-list.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		});
		treeViewer.addDoubleClickListener(new IDoubleClickListener() {
			
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// Only the first selected element is acted on.
				IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
				if ( ! selection.isEmpty() ) {
					Object element = selection.getFirstElement();
					if (element instanceof LogFile) {
						LogFile logfile = (LogFile) element;
						logfile.getJob(new Runnable() {
							public void run() {
							}
						}).schedule();
					}
					if (element instanceof Node) {
						final Node node = (Node) element;
						// Saved before the logs load, so the completion runnable can restore
						// expansion once the node's keywords appear.
						saveState();
						node.getLogsJob(new Runnable() {
							public void run() {
								treeViewer.refresh();
								loadState();
							}
						}).schedule();
					}
				}
			}
		});
		
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		// The menu is emptied each time it opens, so JelasticViewMenuListener rebuilds it for the current
		// selection.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new JelasticViewMenuListener(this));
		Menu menu = menuMgr.createContextMenu(treeViewer.getTree());
		treeViewer.getTree().setMenu(menu);

        // Fills both directions and takes the spare space, so the tree fills the whole view.
        GridData layoutData = new GridData();
        layoutData.grabExcessHorizontalSpace = true;
        layoutData.grabExcessVerticalSpace = true;
        layoutData.horizontalAlignment = GridData.FILL;
        layoutData.verticalAlignment = GridData.FILL;
        treeViewer.getControl().setLayoutData(layoutData);
        
		// The shared session list loads in the background. Its completion runnable sets the input
		// and then records the first expanded state, so later loadState calls have paths to apply.
		final EnvironmentList environmentsList = JelasticSession.getInstance().getEnvironmentList();
		environmentsList.getEnvironmentsJob(new Runnable() {
			public void run() {
				treeViewer.setInput(environmentsList);
				saveState();
			}
		}).schedule();
	}
	

	@Override
	public void setFocus() {
	}
	
	
	/**
	 * Returns the view recorded by createPartControl. Only when none is recorded does it construct
	 * a bare JelasticView, whose controls have not been created.
	 */
	public static JelasticView getInstance() {
		if (instance == null) {
			synchronized(JelasticView.class) {
				if (instance == null) {
					instance = new JelasticView();
				}
			}
		}
	    return instance;
	}

}
