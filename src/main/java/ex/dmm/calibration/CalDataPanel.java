/*
 * Swing panel that moves DMM calibration data between the device's current data, its eight
 * numbered nonvolatile datasets, and CSV files. Load and Save ask for confirmation, then call
 * DmmCore on a SwingWorker and report failures through the Sfp status warning. Dump reads the
 * constants from the device, asks for a target file and writes a report on a DumpWorker.
 * Ctrl-clicking Dump instead reads a CSV with CalFileReader and applies it. All device access goes
 * through the Sfp taken from the parent CalibrationPanel, and each child component is built lazily
 * by its getter.
 */
package ex.dmm.calibration;

import ex.Client;
import ex.Sfp;
import ex.dmm.DmmCore;
import ex.platform.PlatformCore;
import ex.swing.TitledBorder;
import ex.util.MyFileFilter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

public class CalDataPanel extends JPanel {

    private static final long serialVersionUID = -1L;
    private static final String DISPLAY_GROUP_NAME = "Calibration Data";

    CalibrationPanel parent = null;
	/**
	 * Copied from the parent in the constructor; it supplies the connected client, the slot and
	 * the status line for every operation here.
	 */
	Sfp sfpCalls = null;	

    JButton loadButton = null;

    JButton saveButton = null;
    JButton dumpButton = null;
    JComboBox datasetBox = null;
    JFileChooser fileChooser = null;
    JCheckBox saveDoneCheck = null;

//***********************************************************************************
//* GUI Initialization
//***********************************************************************************

    public CalDataPanel(CalibrationPanel parent) {
        super();
        this.parent = parent;
        this.sfpCalls = parent.sfpCalls;
		setBorder(new TitledBorder(DISPLAY_GROUP_NAME));
		setLayout(new GridBagLayout());
        setName("GradientPanel");
		// One constraints object is reused for every row, so values set for an earlier row carry
		// over to later ones.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(4, 4, 4, 4);	
		c.gridwidth = 1;
		c.gridheight = 1;
        c.weighty = 0;
        c.weightx = 0;
        c.gridy = 0;c.gridx = 0;
        add(new JLabel("Dataset"), c);
        c.gridx = 1;
		add(getDatasetBox(), c);
        // gridwidth stays 2 from here on, so the load, save and dump buttons and the check box
        // each span both columns under the label and box of row 0.
        c.gridy = 1;c.gridx = 0;c.gridwidth = 2;
        add(getLoadButton(), c);
        c.gridy = 2;
        add(getSaveButton(), c);
        c.gridy = 3;
        add(getDumpButton(), c);
        c.gridy = 4;
        add(getSaveDoneCheck(), c);
    }

    /**
     * Shared by dump and upload; creating it once keeps its current directory and filter between
     * dialogs.
     */
    public JFileChooser getFileChooser() {
      if (fileChooser == null) {
        fileChooser = new JFileChooser();
        fileChooser.addChoosableFileFilter(new MyFileFilter("csv", "CSV files"));
      }
      return fileChooser;
    }

	public JComboBox getDatasetBox() {
		if (datasetBox == null) {
			// Items are Integer objects 0 through 7; loadData, saveData and doSave cast the
			// selected item back to Integer to get the dataset number.
			datasetBox = new JComboBox(new Integer[] {0, 1, 2, 3, 4, 5, 6, 7});
		}
		return datasetBox;
	}

    public JButton getLoadButton() {
        if (loadButton == null) {
            loadButton = new JButton("Load Data");
            loadButton.setToolTipText(
                "Loads the calibration data from the nonvolatile memory "+
                "slot selected above into volatile memory for use.");
            loadButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    loadData();
                }
            });
        }
        return loadButton;
    }

    public JButton getSaveButton() {
        if (saveButton == null) {
            saveButton = new JButton("Save Current");
            saveButton.setToolTipText(
                "Saves the current volatile calibration data to the "+
                "nonvolatile memory slot selected above.");
            saveButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    saveData();
                    // Resets the label that uploadData sets; this runs as soon as saveData
                    // returns, whether or not the user confirmed and before the background save
                    // has finished.
                    if( saveButton.getText().equals("Save Uploaded Data") ) {
                      saveButton.setText("Save Current");  
                    }
                }
            });

        }
        return saveButton;
    }

    public JButton getDumpButton() {
      if (dumpButton == null) {
        dumpButton = new JButton("Dump Current Data");
        dumpButton.setToolTipText(
            "Downloads the current calibration data from the device and writes it to a file.");
        dumpButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
              // Ctrl+click uploads a cal file instead of dumping
              if((e.getModifiers() & ActionEvent.CTRL_MASK) == ActionEvent.CTRL_MASK) {
                  uploadData();
              }else {
                  dumpData();
              }
            }
        });
    }
    return dumpButton;
  }

    public JCheckBox getSaveDoneCheck() {
      if (saveDoneCheck == null) {
        saveDoneCheck = new JCheckBox("Auto-Save");
        saveDoneCheck.setSelected(true);
        saveDoneCheck.setToolTipText( 
            "After a calibration completes, if no constants are out of tolerance, the data will be written to the dataset selected above.");
      }
      return saveDoneCheck;
    }

    private void loadData() {
        // Copied into a final int so the background task uses the dataset chosen at click time
        // even if the box changes while it runs.
        final int dataset = (Integer)getDatasetBox().getSelectedItem();
        if (confirm(String.format("overwrite all current cal data with the data in dataset %d",
                dataset))) {
            // The device call runs off the event thread; done runs back on it and calls get only
            // to surface failures, so a successful load posts no message.
            new SwingWorker<Void, Void>() {
                @Override
                public Void doInBackground() throws Exception {
            			Client client = sfpCalls.getConnectedClient();
            			int slot = sfpCalls.getSlot();
            			DmmCore.loadCalibrationData(client, slot, dataset);
                    return null;
                }

                @Override
                public void done() {
                    try {
                        get();
                    } catch (InterruptedException e) {
                        sfpCalls.statusWarning("Interrupted when loading cal data: " + e.getMessage());
                    } catch (ExecutionException e) {
                        sfpCalls.statusWarning("Error when loading cal data: " +
                            PlatformCore.getMessage(e));
                    }
                }
            }.execute();
        }
    }
    
    /**
     * Unlike saveData, writes to the selected dataset synchronously on the caller's thread with no
     * confirmation, and lets an IOException reach the caller.
     */
    public void doSave() throws IOException{
    		DmmCore.saveCalibrationData(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), (Integer)getDatasetBox().getSelectedItem());    	
    }

    private void saveData() {
		final int dataset = (Integer)getDatasetBox().getSelectedItem();
        if (confirm(String.format("overwrite all data in dataset %d with the current cal data",
                dataset))) {
            new SwingWorker<Void, Void>() {
                @Override
                public Void doInBackground() throws IOException {
            				// Client and slot are read when the task runs, not when the button was
            				// clicked.
            				DmmCore.saveCalibrationData(sfpCalls.getConnectedClient(), sfpCalls.getSlot(), dataset);
                    return null;
                }

                @Override
                public void done() {
                    try {
                        get();
                    } catch (InterruptedException e) {
                        sfpCalls.statusWarning("Interrupted when saving cal data: " + e.getMessage());
                    } catch (ExecutionException e) {
                        sfpCalls.statusWarning("Error when saving cal data: " +
                            PlatformCore.getMessage(e));
                    }
                }
            }.execute();
        }
    }
    
  /**
   * Writes the text of constants.report(false) to the chosen file as UTF-8 off the event thread;
   * any failure is reported from done.
   */
  class DumpWorker extends SwingWorker<Void, Void> {
      
      CalConstantArray constants = null;
      File f;
      
      public DumpWorker(File f, CalConstantArray constants) {
          this.f = f;
          this.constants = constants;
      }
      
      @Override
      public Void doInBackground() throws Exception {
          // Creating a missing file first lets the isFile and canWrite check below apply to it
          // too.
          if( !f.exists() ) {
              f.createNewFile();
          }
          // A directory or read-only path fails here; the exception reaches done wrapped in an
          // ExecutionException.
          if( !f.isFile() || !f.canWrite() ) {
              throw new Exception("Cannot write to file");
          }
          Writer out = new BufferedWriter(new OutputStreamWriter(
                  new FileOutputStream(f), "UTF8"));
          out.write(constants.report(false));
          out.close();
          return null;
      }

      @Override
      public void done() {
          try {
              get();
          } catch (InterruptedException | ExecutionException e) {
              sfpCalls.statusWarning("Failed to dump all cal constants: " + PlatformCore.getMessage(e));
          }
      }
  }
  
  class UploadWorker extends SwingWorker<Void, Void> {
    
    File f;
    
    public UploadWorker(File f) {
      this.f = f;
    }

    @Override
    protected Void doInBackground() throws Exception {
      return null;
    }
    
  }

  /**
   * Reads the constants on the event thread before any dialog is shown, then lets the user pick a
   * file; only the file write runs on a DumpWorker.
   */
  private void dumpData() {
        
        // init runs before getAllConstants; CalFileReader.readFile uses the same order.
        CalConstantArray.init();
        CalConstantArray constants = CalConstantArray.getAllConstants();
        
        // Get all constants
        try {
            // A read failure only posts a warning; the dialog still opens and whatever the array
            // then holds is written.
            constants.get(sfpCalls);
        } catch (Exception e) {
            sfpCalls.statusWarning("Failed to get all cal constants: " + e.getMessage());
        }
        
        // Dump to file
        try {
            File f = null;
            // Repeats until a file is chosen that is new or that the user agrees to overwrite;
            // cancelling the chooser leaves without writing.
            while(true) {
                if(getFileChooser().showSaveDialog(null) != JFileChooser.APPROVE_OPTION)
                    return;
                f = getFileChooser().getSelectedFile();
                // A name with no extension gets .csv, so cal becomes cal.csv, while cal.txt is
                // kept as typed.
                if(MyFileFilter.getExtension(f) == null)
                    f = new File(f.getPath() + ".csv");
                // The existence check uses the name after .csv was added, so choosing cal asks
                // about cal.csv.
                if(f.exists()) {
                    switch(JOptionPane.showConfirmDialog(
                      parent, String.format("File '%s' exists. Overwrite it?", f.getName()))) {
                        // No clears the file and the loop shows the chooser again; Cancel abandons
                        // the dump; Yes, and closing the dialog, fall to default and overwrite.
                        case JOptionPane.NO_OPTION:
                            f = null;
                            break;
                        case JOptionPane.CANCEL_OPTION:
                            return;
                        default:
                            break;
                    }
                }
                if(f != null)
                    break;
            }
            new DumpWorker(f, constants).execute();
        } catch (Exception e) {
            sfpCalls.statusWarning("Failed to dump all cal constants: " + e.getMessage());
        }
    }
  
  /**
   * Ctrl-click path: reads and applies a CSV on the event thread, then relabels the save button;
   * any failure, including the parse error from CalFileReader, posts a warning and leaves the
   * label unchanged.
   */
  private void uploadData() {
      
      
    try {
      if(getFileChooser().showOpenDialog(null) != JFileChooser.APPROVE_OPTION)
          return;
      File f = getFileChooser().getSelectedFile();
      CalConstantArray calData = CalFileReader.readFile(f);
      calData.apply(sfpCalls);
      // Relabelling happens only after apply returns without throwing.
      getSaveButton().setText("Save Uploaded Data");
    } catch(Exception e) {
      sfpCalls.statusWarning("Failed to upload all cal constants: " + e.getMessage());
    }
  }

    private boolean confirm(String action) {
        // Closing the dialog counts as not confirmed.
        return JOptionPane.showConfirmDialog(this,
            "Are you sure you want to " + action + "?",
            "Confirmation", JOptionPane.YES_NO_OPTION, 
            JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * Does not call super, so only the child controls change state and the panel's own enabled
     * flag is left as it was.
     */
    @Override
    public void setEnabled(boolean en) {
        getDatasetBox().setEnabled(en);
        getLoadButton().setEnabled(en);
        getSaveButton().setEnabled(en);
        getDumpButton().setEnabled(en);
        getSaveDoneCheck().setEnabled(en);
    }

}
