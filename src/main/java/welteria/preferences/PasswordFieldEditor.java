/*
 * A StringFieldEditor whose text control is created with SWT.PASSWORD so typed characters are
 * masked. getTextControl builds the control lazily and wires validation listeners for the chosen
 * strategy. It forgets the widget once disposed, so the next call creates a fresh one.
 */
package welteria.preferences;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class PasswordFieldEditor extends StringFieldEditor {
	
	/**
	 * This class's own strategy field; only the key-stroke value is assigned to it here, and
	 * getTextControl branches on it.
	 */
	private int validateStrategy = VALIDATE_ON_KEY_STROKE;	
	private int textLimit = UNLIMITED;
		
	/**
	 * Created on the first call to getTextControl and reset to null on dispose.
	 */
	Text textField;
	
	protected PasswordFieldEditor() {
		super();
	}
	
	public PasswordFieldEditor(String name, String labelText, int width,
			int strategy, Composite parent) {
		super(name, labelText, width, strategy, parent);	    
	}
	
	public PasswordFieldEditor(String name, String labelText, int width,
			Composite parent) {
		this(name, labelText, width, VALIDATE_ON_KEY_STROKE, parent);
	}

	public PasswordFieldEditor(String name, String labelText,
			Composite parent) {
		this(name, labelText, UNLIMITED, parent);
	}

	   /* (non-Javadoc)
	    * Method declared on StringFieldEditor (and FieldEditor).
	    */
	    public Text getTextControl(Composite parent) {
		
		if (textField == null) {
			textField = new Text(parent, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
			textField.setFont(parent.getFont());
			switch (validateStrategy) {
			case VALIDATE_ON_KEY_STROKE :
				// Calls valueChanged after each key release, which fires the VALUE property
				// change. JelasticPreferencesPage.propertyChange reacts to that and revalidates
				// the password as the user types.
				textField.addKeyListener(new KeyAdapter() {
					public void keyReleased(KeyEvent e) {
						valueChanged();
					}
				});
				break;
			case VALIDATE_ON_FOCUS_LOST :
				// In focus-lost mode, typing only clears the error message. Validation waits until
				// focus leaves, and regaining focus refreshes the valid state.
				textField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						clearErrorMessage();
					}
				});
				textField.addFocusListener(new FocusAdapter() {
					public void focusGained(FocusEvent e) {
						refreshValidState();
					}

					public void focusLost(FocusEvent e) {
						valueChanged();
						clearErrorMessage();
					}
				});
				break;
			default :
				Assert.isTrue(false, "Unknown validate strategy");//$NON-NLS-1$
			}
			textField.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					textField = null;
				}
			});
			// UNLIMITED and 0 leave SWT's default limit. A positive value such as 32 caps input at
			// 32 characters.
			if (textLimit > 0) {//Only set limits above 0
				textField.setTextLimit(textLimit);
			}
		} else {
			// An existing control is reused, and checkParent asserts that it belongs to the same
			// parent.
			checkParent(textField, parent);
		}
		return textField;		
	}
	
}
