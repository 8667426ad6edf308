/*
 * Stand-in for the Morena TWAIN interface (a commercial driver API that Linux lacks): the memory
 * transfer of one page of the simulated source.
 */
package SK.gnome.morena;

import SK.gnome.twain.TwainSource;

import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;

public class MorenaImage implements ImageProducer {
	private final ImageProducer producer;

	public MorenaImage(TwainSource source) {
		producer = source.nextPage().getSource();
	}

	/** 3: the page is complete; the simulated source always gives one. */
	public int getStatus() {
		return 3;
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
