/*
 * Stand-in for the Morena TWAIN interface (a commercial driver API that Linux lacks): the memory
 * transfer of one page of the simulated source.
 */
package SK.gnome.morena;

import SK.gnome.twain.TwainSource;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

public class MorenaImage implements ImageProducer {
	private final ImageProducer producer;
	private final int status;

	public MorenaImage(TwainSource source) {
		BufferedImage page = source.nextPage();
		status = page == null ? 4 : 3;
		producer = page == null ? null : page.getSource();
	}

	/** 3 when the page is complete, 4 when the feeder was empty. */
	public int getStatus() {
		return status;
	}

	public void addConsumer(ImageConsumer ic) {
		producer.addConsumer(ic);
	}

	public boolean isConsumer(ImageConsumer ic) {
		return producer.isConsumer(ic);
	}

	public void removeConsumer(ImageConsumer ic) {
		producer.removeConsumer(ic);
	}

	public void startProduction(ImageConsumer ic) {
		producer.startProduction(ic);
	}

	public void requestTopDownLeftRightResend(ImageConsumer ic) {
		producer.requestTopDownLeftRightResend(ic);
	}
}
