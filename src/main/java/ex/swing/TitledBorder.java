package ex.swing;

/**
 * The titled border that frames each group of controls.
 */
public class TitledBorder extends javax.swing.border.TitledBorder {

	private static final long serialVersionUID = -1L;

	public TitledBorder(String title) {
		super(title);
	}
}
