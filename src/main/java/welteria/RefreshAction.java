package welteria;

import org.eclipse.jface.action.Action;

/**
 * Offered for the environment list, an environment, or an empty selection.
 */
class RefreshAction extends Action {
	final JelasticViewMenuListener menuListener;{
	}

RefreshAction(JelasticViewMenuListener outerinstance) {
	menuListener = outerinstance;


}
}
