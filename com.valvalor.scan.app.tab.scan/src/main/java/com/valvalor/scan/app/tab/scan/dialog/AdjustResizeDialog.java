/*
 * Asks the user how to resize a scanned JPEG or PNG page, or how to change its DPI. The
 * constructor reads the page's pixel size, and the DPI when the file stores one, from Image I/O
 * metadata. createDialogArea builds the radio modes and spinners and then calls initData, which
 * fills them from those values. Each mode, unit or radio change calls initData again, which resets
 * every spinner to the original size. okPressed turns the chosen mode into a resize string (a
 * pixel size "WxH" or a percentage "N%") or a DPI string, which callers read through the getters
 * once the dialog closes.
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

public class AdjustResizeDialog extends TitleAreaDialog
{
	/**
	 * Pixel size of the page's first image. The constructor rejects zero, so the aspect-ratio
	 * listeners can divide by these.
	 */
	int imageWidth;
	int imageHeight;
	/**
	 * Dots per inch read from the file's metadata, or 0 when none was found. Zero hides the
	 * cm/inch units and the resolution mode, because the unit conversions divide by this value.
	 */
	private int imageDpi;

	private Button sizeButton;
	private Combo unitsCombo;
	Spinner widthSpinner;
	Spinner heightSpinner;

	private Button percentageButton;
	private Spinner percentageSpinner;

	/**
	 * Stays null when imageDpi is 0, because the resolution controls are then never created; every
	 * later use checks for this.
	 */
	private Button resolutionButton = null;
	private Spinner dpiSpinner = null;

	/**
	 * True for the size and percentage modes and false for the resolution mode, as set by
	 * okPressed. resizeValue and dpiValue stay null unless their mode was chosen at OK.
	 */
	private boolean resize = false;
	private String resizeValue;
	private String dpiValue;

	public AdjustResizeDialog(Shell parentShell, final File pageFile) throws Exception
	{
		super(parentShell);
		setShellStyle(SWT.RESIZE | getShellStyle());

		ImageReader reader = null;
		String pageName = pageFile.getName();

		// The reader is picked by file extension only, so the ".jpg" and ".png" checks are
		// case-sensitive and any other suffix is rejected.
		if (pageName.endsWith(".jpg"))
		{
			reader = (ImageReader) ImageIO.getImageReadersByFormatName("jpeg").next();
		}
		else if (pageName.endsWith(".png"))
		{
			reader = (ImageReader) ImageIO.getImageReadersByFormatName("png").next();
		}
		else
		{
			throw new Exception("Unsupported image file <" + pageName + ">");
		}

		FileImageInputStream input = new FileImageInputStream(pageFile);
		try
		{
			// Metadata must not be ignored, since the density is read from it below. Only image 0
			// is ever read, so seeking forward only is enough.
			reader.setInput(input, true, false);
			imageWidth = reader.getWidth(0);
			imageHeight = reader.getHeight(0);
			imageDpi = 0;
			if (imageWidth == 0 || imageHeight == 0)
			{
				throw new Exception("Unknow image size");
			}

			// Get the resolution of the image if available
			IIOMetadata metadata = reader.getImageMetadata(0);
			if (pageName.endsWith(".jpg"))
			{
				Element tree = (Element) metadata.getAsTree("javax_imageio_jpeg_image_1.0");
				if (tree == null)
				{
					// Each early return still runs the finally block, so the stream and the reader
					// are released whichever branch is taken.
					return;
				}
				NodeList node = tree.getElementsByTagName("app0JFIF");
				if (node != null && node.getLength() > 0)
				{
					Element jfif = (Element) node.item(0);
					if (jfif == null)
					{
						return;
					}
					String density = jfif.getAttribute("Xdensity");
					String units = jfif.getAttribute("resUnits");

					if (density == null)
					{
						return;
					}

					// In JFIF, resUnits 1 means dots per inch and 2 means dots per centimetre. Any
					// other unit leaves imageDpi at 0.
					if ("1".equals(units))
					{
						imageDpi = Integer.parseInt(density);
						return;
					}

					if ("2".equals(units))
					{
						// Dots per centimetre times 2.54, rounded. For example, 118 becomes 299.72
						// and is stored as 300.
						imageDpi = Math.round(Integer.parseInt(density) * 2.54f);
						return;
					}
				}
			}
			else if (pageName.endsWith(".png"))
			{
				Element tree = (Element) metadata.getAsTree("javax_imageio_png_1.0");
				if (tree == null)
				{
					return;
				}
				NodeList node = tree.getElementsByTagName("pHYs");
				if (node != null && node.getLength() > 0)
				{
					Element phys = (Element) node.item(0);
					if (phys != null)
					{
						String density = phys.getAttribute("pixelsPerUnitXAxis");
						String units = phys.getAttribute("unitSpecifier");

						if ("meter".equals(units) && density != null)
						{
							// PNG stores pixels per metre, so multiplying by 0.0254 gives dots per
							// inch. For example, 11811 becomes 299.9994 and rounds to 300.
							imageDpi = Math.round(Integer.parseInt(density) * 0.0254f);
							return;
						}
					}
				}
			}
		}
		finally
		{
			input.close();
			reader.dispose();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse
	 * .swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		// Cancel is added before OK, which sets their order in the button bar.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.dialogs.TitleAreaDialog#createContents(org.eclipse.
	 * swt.widgets.Composite)
	 */
	@Override
	protected Control createContents(Composite parent)
	{
		Control contents = super.createContents(parent);

		getShell().setText(Messages.AdjustResizeDialog_SHELL);
		setTitle(Messages.AdjustResizeDialog_TITLE);
		return contents;
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite mainComposite = (Composite) super.createDialogArea(parent);
		GridLayout mainCompositeLayout = (GridLayout) mainComposite.getLayout();
		// Removes the inherited margins and spacing so the form fills the dialog area edge to
		// edge.
		mainCompositeLayout.marginHeight = 0;
		mainCompositeLayout.marginWidth = 0;
		mainCompositeLayout.verticalSpacing = 0;
		mainCompositeLayout.horizontalSpacing = 0;
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		final FormToolkit toolkit = new FormToolkit(mainComposite.getDisplay());
		// The toolkit's colours and fonts go with the dialog.
		mainComposite.addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				toolkit.dispose();
			}
		});
		Form form = toolkit.createForm(mainComposite);
		form.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		toolkit.decorateFormHeading(form);
		Composite formBody = form.getBody();
		// Two columns, with a label on the left and its control on the right. Radio buttons,
		// separators and the percentage spinner span both columns.
		GridLayout bodyLayout = new GridLayout(2, false);
		bodyLayout.verticalSpacing = 10;
		bodyLayout.horizontalSpacing = 10;
		formBody.setLayout(bodyLayout);

		GridData sizeButtonData = new GridData(GridData.FILL_HORIZONTAL);
		sizeButtonData.horizontalSpan = 2;
		// All the radio buttons share formBody as their parent, so SWT makes them mutually
		// exclusive.
		sizeButton = toolkit.createButton(formBody, Messages.AdjustResizeDialog_SIZE_MODE, SWT.RADIO);
		sizeButton.setLayoutData(sizeButtonData);
		toolkit.createLabel(formBody, Messages.AdjustResizeDialog_UNITS_LABEL);
		unitsCombo = new Combo(formBody, SWT.DROP_DOWN | SWT.READ_ONLY);
		unitsCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toolkit.createLabel(formBody, Messages.AdjustResizeDialog_WIDTH_LABEL);
		widthSpinner = new Spinner(formBody, SWT.BORDER);
		widthSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		toolkit.createLabel(formBody, Messages.AdjustResizeDialog_HEIGHT_LABEL);
		heightSpinner = new Spinner(formBody, SWT.BORDER);
		heightSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		GridData separatorData = new GridData(GridData.FILL_HORIZONTAL);
		separatorData.horizontalSpan = 2;
		new Label(formBody, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(separatorData);

		GridData percentageButtonData = new GridData(GridData.FILL_HORIZONTAL);
		percentageButtonData.horizontalSpan = 2;
		percentageButton = toolkit.createButton(formBody, Messages.AdjustResizeDialog_POURCENTAGE_MODE, SWT.RADIO);
		percentageButton.setLayoutData(percentageButtonData);
		GridData percentageSpinnerData = new GridData(GridData.FILL_HORIZONTAL);
		percentageSpinnerData.horizontalSpan = 2;
		percentageSpinner = new Spinner(formBody, SWT.BORDER);
		percentageSpinner.setLayoutData(percentageSpinnerData);

		if (imageDpi > 0)
		{
			// A second separator needs layout data of its own.
			separatorData = new GridData(GridData.FILL_HORIZONTAL);
			separatorData.horizontalSpan = 2;
			new Label(formBody, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(separatorData);
			GridData resolutionButtonData = new GridData(GridData.FILL_HORIZONTAL);
			resolutionButtonData.horizontalSpan = 2;
			resolutionButton = toolkit.createButton(formBody, Messages.AdjustResizeDialog_RESOLUTION_MODE, SWT.RADIO);
			resolutionButton.setLayoutData(resolutionButtonData);

			toolkit.createLabel(formBody, Messages.AdjustResizeDialog_DPI_LABEL);
			dpiSpinner = new Spinner(formBody, SWT.BORDER);
			dpiSpinner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}

		new Label(mainComposite, SWT.HORIZONTAL | SWT.SEPARATOR).setLayoutData(new GridData(
				GridData.FILL_HORIZONTAL));

		percentageButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				initData();
			}
		});

		sizeButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				initData();
			}
		});

		unitsCombo.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				initData();
			}
		});

		if (resolutionButton != null)
		{
			resolutionButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					initData();
				}
			});
		}

		// Keeps the aspect ratio using integer arithmetic on the original size. For a 2000x1000
		// image, setting the width to 500 gives a height of 250. The ratio holds the same in
		// pixels or in hundredths of a unit.
		widthSpinner.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int width = widthSpinner.getSelection();
				heightSpinner.setSelection(imageHeight * width / imageWidth);
			}
		});

		heightSpinner.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				int height = heightSpinner.getSelection();
				widthSpinner.setSelection(imageWidth * height / imageHeight);
			}
		});

		unitsCombo.add(Messages.AdjustResizeDialog_UNIT_PIXEL);
		// Centimetres and inches are offered only with a known DPI. Combo index 0 is pixels, 1 is
		// cm and 2 is inches; the converters below rely on this order.
		if (imageDpi > 0)
		{
			unitsCombo.add(Messages.AdjustResizeDialog_UNIT_CM);
			unitsCombo.add(Messages.AdjustResizeDialog_UNIT_POUCE);
		}
		unitsCombo.select(0);

		percentageButton.setSelection(false);
		if (resolutionButton != null)
		{
			resolutionButton.setSelection(false);
		}
		sizeButton.setSelection(true);

		// Must run after the combo has its items and a radio is selected, because initData reads
		// both.
		initData();

		return mainComposite;
	}

	/**
	 * Returns the size in hundredths of the chosen unit, matching the two decimal digits that
	 * initData sets on the spinners. At 300 DPI, 600 pixels gives 200 (2.00 in) for index 2 and
	 * 508 (5.08 cm) for index 1.
	 */
	private int convertSizeInUnit(int pixels, int unitsType)
	{
		if (unitsType == 0)
		{
			return pixels;
		}
		if (unitsType == 2)
		{
			return (pixels * 100 / imageDpi);
		}
		return (pixels * 254 / imageDpi);
	}

	/**
	 * Inverse of convertSizeInUnit, with truncating integer division. At 300 DPI, 5.08 cm (508)
	 * gives 508*300/254 = 600 pixels.
	 */
	private int convertSizeInPixel(int size, int unitsType)
	{
		if (unitsType == 0)
		{
			return size;
		}
		if (unitsType == 2)
		{
			return (size * imageDpi / 100);
		}
		return (size * imageDpi / 254);
	}

	/**
	 * Resets every spinner to the image's original size, 100% and the read DPI whenever the mode
	 * or unit changes, so earlier edits are discarded. The spinners are set before
	 * refreshSelection enables only the active mode's controls.
	 */
	void initData()
	{
		int units = unitsCombo.getSelectionIndex();

		if (units == 0)
		{
			// With digits 0 the spinner shows its integer value as is; with digits 2 the same
			// integer is shown divided by 100, such as 508 shown as 5.08.
			widthSpinner.setDigits(0);
			heightSpinner.setDigits(0);
		}
		else
		{
			widthSpinner.setDigits(2);
			heightSpinner.setDigits(2);
		}
		widthSpinner.setMinimum(1);
		// The maximum is set before the selection because a Spinner clamps its selection to the
		// current range.
		widthSpinner.setMaximum(Integer.MAX_VALUE);
		widthSpinner.setIncrement(1);
		widthSpinner.setPageIncrement(10);
		widthSpinner.setSelection(convertSizeInUnit(imageWidth, units));

		heightSpinner.setMinimum(1);
		heightSpinner.setMaximum(Integer.MAX_VALUE);
		heightSpinner.setIncrement(1);
		heightSpinner.setPageIncrement(10);
		heightSpinner.setSelection(convertSizeInUnit(imageHeight, units));

		percentageSpinner.setMinimum(1);
		percentageSpinner.setMaximum(1000);
		percentageSpinner.setSelection(100);
		percentageSpinner.setIncrement(1);
		percentageSpinner.setPageIncrement(10);

		// Checked against imageDpi rather than dpiSpinner; the two agree because dpiSpinner is
		// created exactly when imageDpi > 0.
		if (imageDpi > 0)
		{
			dpiSpinner.setMinimum(1);
			dpiSpinner.setMaximum(4800);
			dpiSpinner.setSelection(imageDpi);
			dpiSpinner.setIncrement(1);
			dpiSpinner.setPageIncrement(10);
		}
		refreshSelection();
	}

	private void refreshSelection()
	{
		boolean enableSize = sizeButton.getSelection();
		unitsCombo.setEnabled(enableSize);
		widthSpinner.setEnabled(enableSize);
		heightSpinner.setEnabled(enableSize);

		boolean enablePercentage = percentageButton.getSelection();
		percentageSpinner.setEnabled(enablePercentage);

		if (resolutionButton != null)
		{
			boolean enableResolution = resolutionButton.getSelection();
			dpiSpinner.setEnabled(enableResolution);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	@Override
	protected void okPressed()
	{
		// Whatever unit is shown, the size is sent back in pixels as "WxH". For example, 2.00 x
		// 1.00 in at 300 DPI gives "600x300".
		if (sizeButton.getSelection())
		{
			resize = true;
			int units = unitsCombo.getSelectionIndex();
			int width = convertSizeInPixel(widthSpinner.getSelection(), units);
			int height = convertSizeInPixel(heightSpinner.getSelection(), units);
			resizeValue = Integer.toString(width) + "x" + Integer.toString(height);
		}
		else if (percentageButton.getSelection())
		{
			resize = true;
			resizeValue = Integer.toString(percentageSpinner.getSelection()) + "%";
		}
		else if (resolutionButton != null && resolutionButton.getSelection())
		{
			// The resolution mode changes only the DPI and not the pixels, so resize is false and
			// resizeValue keeps its previous value.
			resize = false;
			dpiValue = Integer.toString(dpiSpinner.getSelection());
		}
		super.okPressed();
	}

	public boolean isResize()
	{
		return resize;
	}

	/**
	 * Null unless OK was pressed in the size or percentage mode.
	 */
	public String getResizeValue()
	{
		return resizeValue;
	}
	
	/**
	 * Null unless OK was pressed in the resolution mode; holds the chosen DPI as a decimal string.
	 */
	public String getDpiValue()
	{
		return dpiValue;
	}
}
