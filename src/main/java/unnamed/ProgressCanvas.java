package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A splash canvas showing a logo, a message and a progress bar. In animated mode, its own thread
 * moves a block back and forth along the bar.
 */
public final class ProgressCanvas
extends Canvas
implements Runnable {

	// Texto que se mostrará arriba
	private String message;

	// Indica la manera de mostrar el progreso (fijo o animado)
	private int mode;
	public static byte MODE_ANIMATED  = 0;
	public static byte MODE_FIXED = 1;

	// Dimension de la pantalla
	private short width, height;

	// Establece el margen general
	private short margin;

	// Color del avance de la barra de progreso
	private int trackColor;

	// Color de fondo de la barra de progreso
	private int progressColor;

	// Color del area interior dentro del margen
	private int borderColor;

	// Color del marco exterior de la pantalla
	private int backgroundColor;

	// Progreso actual
	private byte progress;

	// Dimensiones de la barra de progreso
	private short barX, barY;
	private short barWidth, barHeight;

	// Ancho de la sub-barra de la barra de progreso
	private byte progressWidth;

	// Tiempo de espera durante cada paso del progreso de la barra
	// y velocidad de repetición de la animación
	private long animationDelay;

	// Imagen del logotipo de la aplicación
	private Image logo;

	// Indica si ya se ha pintado por primera vez al menos
	private boolean painted;

	// Control de estado para iniciar el hilo de progreso
	private volatile boolean running;

	// El hilo de progreso actual; uno anterior que aun duerma termina al despertar
	private volatile Thread animator;

	// Direccion de avance (para sub-barra)
	private byte direction;

	public ProgressCanvas(String aLogoResource) {
		// Inicializa valores
		this.animationDelay = 200; // Debe ser un número positivo
		this.backgroundColor = 0xFFFFFF;
		this.borderColor = 0x000000;
		this.progressColor = 0xFFFFFF;
		this.trackColor = 0xAAAA00;
		this.painted = false;
		// Carga recursos
		this.logo = Utils.loadImage(aLogoResource);
		// Calcula margenes y dimensiones
		this.width = (short) getWidth();
		this.height = (short) getHeight();
		// Márgen interior
		this.margin = (short) (this.width/50);
		// Calcula dimensiones de la barra
		this.barWidth = (short) (this.width - (margin*4));
		this.barHeight = (short) (margin*2);
		this.barX = (short) (margin*2);
		this.barY = (short) (this.height-(margin*2)-barHeight);
		this.progressWidth = (byte) (this.barWidth/10);
	}

	public void paint(Graphics g) {
		// The background, logo and message are drawn only on the first paint after a reset. Later
		// paints only redraw the bar.
		if (!painted) {
			// Pinta fondo, mensaje y logotipo por primera vez
			drawBackground(g);
			painted = true;
		}
		// Pinta el estado actual del progreso
		drawBar(g);
	}

	/*
	 * Se encarga de pintar el fondo, el area interior, el logotipo,
	 * la barra y el mensaje mostrado encima de la barra
	*/
	private void drawBackground(Graphics g) {
		g.setColor(this.backgroundColor);
		g.fillRect(0, 0, width, height);

		g.setColor(this.borderColor);
		g.fillRect(margin, margin,
					(short) (width-(margin*2)), (short) (height-(margin*2)));

		g.drawImage(this.logo, (width-logo.getWidth())/2,
						(height-logo.getHeight())/2, 0);

		g.setColor(this.progressColor);
		g.fillRect(barX, barY, barWidth, barHeight);

		byte fontH = (byte) Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
							Font.SIZE_SMALL).getHeight();
		if (this.message!=null) {
			g.drawString(this.message, barX, barY-fontH-1,
							0);
		}

	}

	private void drawBar(Graphics g) {
		// Progress is a percentage of the bar width. In animated mode the block ends at that
		// point, so a progress of 10 puts it at the start of the bar.
		short progress = (short) (this.progress * this.barWidth/100);
		if (this.mode==MODE_ANIMATED) {
			g.setColor(progressColor);
			g.fillRect(barX, barY, barWidth, barHeight);
			g.setColor(trackColor);
			g.fillRect((short) (barX+progress-progressWidth),
						barY, progressWidth, barHeight);
		} else if (this.mode==MODE_FIXED) {
			g.setColor(trackColor);
			g.fillRect(barX, barY, progress, barHeight);
		}
	}

	public void setMessage(String aMessage, byte aMode) {
		this.message = aMessage;
		this.mode = aMode;
		this.resetProgress();
	}

	public void resetProgress() {
		// Clearing painted forces a full redraw with the new message.
		this.painted = false;
		if (mode==MODE_ANIMATED) {
			this.progress = 10;
		} else {
			this.progress = 0;
		}
	}

	public void start() {
		// Only animated mode starts a thread, and the running flag keeps a second one from
		// starting.
		if (this.mode==MODE_ANIMATED && !this.running) {
			this.running = true;
			this.animator = new Thread(this);
			this.animator.start();
		}
	}

	public void stop(){
		this.running = false;
	}

	/**
	 * Progress bounces between 10 and 100 in steps of 10. At 10, direction is set to 1 before the
	 * first step.
	 */
	public void run() {
		while(this.running && this.animator == Thread.currentThread()) {
			try {
				Thread.sleep(this.animationDelay);
				if (progress>=100) {
					direction = -1;
				} else if (progress<=10) {
					direction = 1;
				}
				progress += 10 * direction;
				repaint();
			} catch (InterruptedException e){}
		}
	}

}
