/*
 * Reads the pixel size of a JPEG or PNG page image, and its resolution when the file's metadata
 * records one, then shows a dialog where the user picks automatic cropping, a fixed crop size or a
 * percentage. The constructor fills imageWidth, imageHeight and imageDpi, which createDialogArea
 * and initData later use to decide which units to offer and to preload the spinners. Each radio or
 * unit change resets the inputs through initData, and refreshSelection enables only the controls
 * of the chosen mode. On OK, okPressed turns the chosen mode into the autocrop flag and a crop
 * string, which callers read back through the two getters.
 */
package com.valvalor.scan.app.tab.scan.dialog;

import com.valvalor.scan.app.tab.scan.Messages;

import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.FileImageInputStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdjustCropDialog extends TitleAreaDialog {
 
  int imageWidth;
  
  int imageHeight;
  
  /**
   * Resolution in dots per inch, where 0 means the metadata gave none usable. In that case only
   * the pixel unit is offered, so the unit conversions never divide by it.
   */
  private int imageDpi;
  
  private Button autoButton = null;
  
  private Button sizeButton;
  
  private Combo unitsCombo;
  
  Spinner widthSpinner;
  
  Spinner heightSpinner;

  private Button percentageButton;

  private Spinner percentageSpinner;

  /**
   * Starts true, so a dialog confirmed in Auto mode, or with no mode selected, reports automatic
   * cropping.
   */
  private boolean autocrop = true;
  
  /**
   * Set only by okPressed in size or percentage mode, so it stays null if the user only ever
   * confirms Auto.
   */
  private String cropValue;
  
  /**
   * The extension test is case-sensitive, so any name not ending in ".jpg" or ".png" is rejected
   * with an exception before a stream is opened.
   */
  public AdjustCropDialog(Shell parentShell, File pageFile) throws Exception {
    super(parentShell);
    setShellStyle(getShellStyle() | SWT.RESIZE);
    
    ImageReader reader = null;
    
    String pageName = pageFile.getName();    
    if (pageName.endsWith(".jpg")) {      
      reader = ImageIO.getImageReadersByFormatName("jpeg").next();
    } else if (pageName.endsWith(".png")) {      
      reader = ImageIO.getImageReadersByFormatName("png").next();
    } else {
      throw new Exception("Unsupported image file <" + pageName + ">");
    }
    
    FileImageInputStream input = new FileImageInputStream(pageFile);
    // The stream is opened before the try, so the finally block runs only once there is a stream
    // to close. The early returns below also pass through finally and leave imageDpi at 0.
    try {
      reader.setInput(input, true, false);
      
      // Get image size    
      imageWidth = reader.getWidth(0);
      imageHeight = reader.getHeight(0);
      // Starts at 0, so any path that finds no resolution leaves the unknown value. A density that
      // is not an integer makes parseInt throw, and that exception leaves the constructor after
      // the stream is closed.
      imageDpi = 0;
      
      if (imageWidth == 0 || imageHeight == 0) {
        throw new Exception("Unknow image size");
      }
      
      // Get image resolution
      IIOMetadata metadata = reader.getImageMetadata(0);
      if (pageName.endsWith(".jpg")) {
        Element tree = (Element) metadata.getAsTree("javax_imageio_jpeg_image_1.0");
        if (tree == null) {
          return;
        }
        NodeList node = tree.getElementsByTagName("app0JFIF");
        if (node != null && node.getLength() > 0) {
          Element jfif = (Element) node.item(0);
          if (jfif == null) {
            return;
          }
          String density = jfif.getAttribute("Xdensity");
          String units = jfif.getAttribute("resUnits");
          if (density == null) {
            return;
          }        
          // JFIF units other than 1 or 2 leave imageDpi at 0. For example, 118 dots per cm gives
          // round(118 * 2.54) = round(299.72) = 300 dpi.
          if ("1".equals(units)) {
            // dots per inch
            imageDpi = Integer.parseInt(density);
          } else if ("2".equals(units)) {      
            // dots per cm      
            imageDpi = Math.round(Integer.parseInt(density) * 2.54f);
          }
        }
      } else if (pageName.endsWith(".png")) {
        Element tree = (Element) metadata.getAsTree("javax_imageio_png_1.0");
        if (tree == null) {
          return;
        }
        NodeList node = tree.getElementsByTagName("pHYs");
        if (node != null && node.getLength() > 0) {
          Element phys = (Element) node.item(0);
          if (phys != null) {
            String density = phys.getAttribute("pixelsPerUnitXAxis");
            String units = phys.getAttribute("unitSpecifier");
            // A resolution is taken only when the unit is "meter". For example, 11811 pixels per
            // metre gives round(11811 * 0.0254) = round(299.9994) = 300 dpi.
            if ("meter".equals(units) && density != null) {
              imageDpi = Math.round(Integer.parseInt(density) * 0.0254f);
            }        
          }
        }
      }  
    } finally {
      input.close();
      reader.dispose();
    }
  }
  
  /**
   * Cancel is created before OK, so OK sits to its right. Both calls pass true as the default
   * flag, and the later call leaves OK as the shell's default button.
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {  
    // create cancel button
    createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, true);
    
    // create ok button
    createButton(parent, OK, IDialogConstants.OK_LABEL, true);      
  }
  
  @Override
  protected Control createContents(Composite parent) {
    
    // The title texts are set after super.createContents because the shell contents and the title
    // area exist only once it has run.
    Control contents = super.createContents(parent);
    
    // Set title to the dialog
    getShell().setText(Messages.AdjustCropDialog_SHELL);
    setTitle(Messages.AdjustCropDialog_TITLE);

    return contents;
  }
  
  @Override
  protected Control createDialogArea(Composite parent) {
    
    Composite mainComposite = (Composite) super.createDialogArea(parent);
    
    // Zero margins and spacing let the form fill the whole dialog area without a gap.
    GridLayout mainCompositeLayout = (GridLayout) mainComposite.getLayout();
    mainCompositeLayout.marginHeight = 0;
    mainCompositeLayout.marginWidth = 0;
    mainCompositeLayout.verticalSpacing = 0;
    mainCompositeLayout.horizontalSpacing = 0;
    mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    
    final FormToolkit toolkit = new FormToolkit(mainComposite.getDisplay());
    // The toolkit's colours and fonts go with the dialog.
    mainComposite.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        toolkit.dispose();
      }
    });
    
    Form form = toolkit.createForm(mainComposite);
    form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    
    toolkit.decorateFormHeading(form);
        
    // Main block layout
    Composite formBody = form.getBody();     
    // Two columns: the radio buttons, the percentage spinner and the separators span both. Each
    // unit, width and height row is a label on the left and its control on the right.
    GridLayout bodyLayout = new GridLayout(2, false);
    bodyLayout.verticalSpacing = 10;    
    bodyLayout.horizontalSpacing = 10;
    formBody.setLayout(bodyLayout);    
        
    // The three radio buttons share formBody as their parent, so SWT deselects the others when one
    // is clicked.
    GridData resolutionButtonData = new GridData(GridData.FILL_HORIZONTAL);
    resolutionButtonData.horizontalSpan = 2;    
    autoButton = toolkit.createButton(formBody, Messages.AdjustCropDialog_AUTO_MODE, SWT.RADIO);
    autoButton.setLayoutData(resolutionButtonData);
    
    // Add separator
    GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
    separatorData.horizontalSpan = 2;
    new Label(formBody, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(separatorData);
    
    GridData sizeButtonData = new GridData(GridData.FILL_HORIZONTAL);
    sizeButtonData.horizontalSpan = 2;    
    sizeButton = toolkit.createButton(formBody, Messages.AdjustCropDialog_SIZE_MODE, SWT.RADIO);
    sizeButton.setLayoutData(sizeButtonData);
    
    toolkit.createLabel(formBody, Messages.AdjustCropDialog_UNITS_LABEL);
    unitsCombo = new Combo(formBody, SWT.DROP_DOWN | SWT.READ_ONLY);
    unitsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    toolkit.createLabel(formBody, Messages.AdjustCropDialog_WIDTH_LABEL);
    widthSpinner = new Spinner(formBody, SWT.BORDER);
    widthSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    toolkit.createLabel(formBody, Messages.AdjustCropDialog_HEIGHT_LABEL);
    heightSpinner = new Spinner(formBody, SWT.BORDER);
    heightSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    
    // Add separator, with layout data of its own
    separatorData = new GridData(GridData.FILL_HORIZONTAL);
    separatorData.horizontalSpan = 2;
    new Label(formBody, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(separatorData);
    
    GridData percentageButtonData = new GridData(GridData.FILL_HORIZONTAL);
    percentageButtonData.horizontalSpan = 2;      
    percentageButton = toolkit.createButton(formBody, Messages.AdjustCropDialog_POURCENTAGE_MODE, SWT.RADIO);
    percentageButton.setLayoutData(percentageButtonData);
    
    GridData percentageSpinnerData = new GridData(GridData.FILL_HORIZONTAL);
    percentageSpinnerData.horizontalSpan = 2;
    percentageSpinner = new Spinner(formBody, SWT.BORDER);
    percentageSpinner.setLayoutData(percentageSpinnerData);
    
    new Label(mainComposite, SWT.SEPARATOR | SWT.HORIZONTAL)
      .setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
         
    // Add selection listeners
    autoButton.addSelectionListener(new SelectionAdapter() {
      // A click fires the listener of both the newly selected and the deselected radio, so
      // initData can run twice; it only resets values, so the repeat does no harm. Switching mode
      // discards any values the user typed.
      public void widgetSelected(SelectionEvent e) {        
        initData();
      }
    });
    percentageButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        initData();
      }
    });
    sizeButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        initData();
      }
    });
    // Changing the unit recomputes both spinners from the image size in the new unit, so values
    // typed earlier are lost.
    unitsCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        initData();
      }
    });

    // Fill units list
    unitsCombo.add(Messages.AdjustCropDialog_UNIT_PIXEL);
    // Indices follow the order of adding: 0 is pixels, 1 is cm and 2 is inches, which matches the
    // index tests in the two conversion methods. Without a resolution only index 0 exists.
    if (imageDpi > 0) {
      unitsCombo.add(Messages.AdjustCropDialog_UNIT_CM);
      unitsCombo.add(Messages.AdjustCropDialog_UNIT_POUCE);
    }
    
    // The dialog starts in Auto mode with pixels, and initData then loads the spinners and
    // disables them.
    unitsCombo.select(0);
    autoButton.setSelection(true);
    sizeButton.setSelection(false);
    percentageButton.setSelection(false);

    initData();
    
    return mainComposite;
  }
  
  /**
   * Returns the size in hundredths of the unit to suit the two-decimal spinners. At 300 dpi, 2480
   * pixels give 2480 * 100 / 300 = 826 (8.26 in) or 2480 * 254 / 300 = 2099 (20.99 cm), because
   * integer division truncates.
   */
  private int convertSizeInUnit(int pixels, int unitsType) {
    if (unitsType == 0) {
      // Pixels
      return pixels;
    } else if (unitsType == 2) {
      // Inchs
      return (pixels * 100 / imageDpi);
    } else {
      // Cm
      return (pixels * 254 / imageDpi);
    }
  }
  
  /**
   * Takes hundredths of a unit back to pixels, the inverse of convertSizeInUnit. Truncation on
   * both sides can lose pixels: 826 hundredths of an inch at 300 dpi give 826 * 300 / 100 = 2478,
   * not the original 2480.
   */
  private int convertSizeInPixel(int size, int unitsType) {
    if (unitsType == 0) {
      // Pixels
      return size;
    } else if (unitsType == 2) {
      // Inchs
      return (size * imageDpi) / 100;
    } else {
      // Cm
      return (size * imageDpi) / 254;
    }
  }
  
  /**
   * Resets both size spinners to the whole image in the selected unit and the percentage to 100,
   * then applies the enabled state of the current mode.
   */
  void initData() {    
    int units = unitsCombo.getSelectionIndex();
    
    // Two digits for cm and inches make a selection of 826 display as 8.26. The digits are set
    // before the selections are loaded.
    if (units == 0) {
      widthSpinner.setDigits(0);
      heightSpinner.setDigits(0);
    } else {
      widthSpinner.setDigits(2);
      heightSpinner.setDigits(2);
    }
    
    // A minimum of 1 keeps a crop size above zero. The page increment is ten of the smallest
    // steps, for example 0.10 cm.
    widthSpinner.setMinimum(1);
    widthSpinner.setMaximum(Integer.MAX_VALUE);
    widthSpinner.setIncrement(1);
    widthSpinner.setPageIncrement(10);
    widthSpinner.setSelection(convertSizeInUnit(imageWidth, units));
    
    heightSpinner.setMinimum(1);
    heightSpinner.setMaximum(Integer.MAX_VALUE);
    heightSpinner.setIncrement(1);
    heightSpinner.setPageIncrement(10);
    heightSpinner.setSelection(convertSizeInUnit(imageHeight, units));
    
    // The percentage is limited to 1 through 100 and starts at 100, the whole image.
    percentageSpinner.setMinimum(1);
    percentageSpinner.setMaximum(100);
    percentageSpinner.setSelection(100);
    percentageSpinner.setIncrement(1);
    percentageSpinner.setPageIncrement(10);
        
    refreshSelection();
  }
  
  /**
   * In Auto mode no input is enabled. Size mode enables the unit list and both spinners, and
   * percentage mode enables only its spinner.
   */
  private void refreshSelection() {
    
    boolean enableSize = sizeButton.getSelection();
    unitsCombo.setEnabled(enableSize);
    widthSpinner.setEnabled(enableSize);
    heightSpinner.setEnabled(enableSize);
    
    boolean enablePercentage = percentageButton.getSelection();
    percentageSpinner.setEnabled(enablePercentage);
  }
  
  /**
   * Sets autocrop and cropValue from the selected radio before super.okPressed closes the dialog
   * with the OK code. In size mode the string is always in pixels, whatever unit was shown: 8.26
   * by 11.69 inches at 300 dpi gives "2478x3507".
   */
  @Override
  protected void okPressed() {
    
    if (sizeButton.getSelection()) {
      autocrop = false;
      int units = unitsCombo.getSelectionIndex();
      int width = convertSizeInPixel(widthSpinner.getSelection(), units);
      int height = convertSizeInPixel(heightSpinner.getSelection(), units);
      
      cropValue = Integer.toString(width) + "x" + Integer.toString(height);
    } else if (percentageButton.getSelection()) {
      autocrop = false;
      
      // The number is followed by "%x", so 80 gives "80%x".
      cropValue = Integer.toString(percentageSpinner.getSelection()) + "%x";      
    } else if (autoButton.getSelection()) {
      // Auto mode leaves cropValue unchanged from any earlier OK, or null.
      autocrop = true;
    }
    
    super.okPressed();
  }
  
  /**
   * Meaningful after the dialog returns OK; before that it holds the initial true.
   */
  public boolean isAutocrop() {
    return autocrop;
  }
  
  /**
   * Holds a size or percentage string only when isAutocrop is false after OK.
   */
  public String getCropValue() { 
    return cropValue;
  }
  
}
