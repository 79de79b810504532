package huss.john.chordchartwizard.ui;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog extends Dialog {
	/**
	 * Used both as the link label's text and as the target that Program.launch opens when the
	 * label is clicked.
	 */
	public static final String webAddress = "https://www.music-helper.example";
	
	private static final String VERSION_NUMBER = "1.9.0";
	
	private Composite _composite;
	
	private String _programName;
	
	public AboutDialog(Shell parentShell, String programName) {
		super(parentShell);
		_programName = programName;
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("About " + _programName);
	}
	
	protected void initializeBounds() {
		super.initializeBounds();
		// Sets a fixed size of 200 by 170 pixels before centring, because the centring math reads
		// this new size back from the shell.
		getShell().setSize(200, 170);
		// Centres the dialog over its parent. A parent at x 100 that is 800 wide gives 100 + (800
		// - 200) / 2 = 400 for x, and y is worked out the same way.
		getShell().setLocation(
				getParentShell().getLocation().x + (getParentShell().getSize().x - getShell().getSize().x) / 2,
				getParentShell().getLocation().y + (getParentShell().getSize().y - getShell().getSize().y) / 2
		);
	}
	
	protected Control createDialogArea(Composite parent) {
		_composite = (Composite)super.createDialogArea(parent);
		
		// The base Dialog gives its dialog area a GridLayout, so this cast holds, and a single
		// column stacks the labels vertically.
		GridLayout layout = (GridLayout)_composite.getLayout();
		layout.makeColumnsEqualWidth = true;
		layout.numColumns = 1;

		Label lblTitle = new Label(_composite, SWT.LEFT | SWT.HORIZONTAL);
		lblTitle.setText(_programName + " - Version " + VERSION_NUMBER);
		
		Label lblLink = new Label(_composite, SWT.LEFT | SWT.HORIZONTAL);
		lblLink.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		lblLink.setText(webAddress + "\n");
		lblLink.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e)
			{
				// On mouse release, Program.launch opens the address with the system's associated
				// handler.
				Program.launch(AboutDialog.webAddress);
				super.mouseUp(e);
			}
		});
		
		Label lblMailLabel = new Label(_composite, SWT.LEFT | SWT.HORIZONTAL);
		lblMailLabel.setText("Email comments to:");
		Label lblMail = new Label(_composite, SWT.LEFT | SWT.HORIZONTAL);
		lblMail.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLUE));
		lblMail.setText("feedback@music-helper.example\n");
		lblMail.addMouseListener(new MouseAdapter(){
			public void mouseUp(MouseEvent e)
			{
				// The mailto: scheme makes the system open a new message in its default mail
				// program.
				Program.launch("mailto:feedback@music-helper.example");
				super.mouseUp(e);
			}
		});
		
		Label lblAuthor = new Label(_composite, SWT.LEFT | SWT.HORIZONTAL);
		lblAuthor.setText("Created by Alex Doe\n");
		
		Label lblDate = new Label(_composite, SWT.LEFT | SWT.HORIZONTAL);
		lblDate.setText("\u00A9 Copyright 2005-2022 Alex Doe");
		
		return _composite;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Creates only an OK button and makes it the default, so pressing Enter closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, "Ok", true);
	}

}
