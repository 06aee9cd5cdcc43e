/*
 * Provides static pixel operations on MIDP images: inverting, tinting, bilinear scaling, 2x2 box
 * halving, and resizing built from the last two. Each operation reads all pixels with getRGB,
 * builds a new ARGB array and returns a new image made with createRGBImage, so the input image is
 * never changed. resizeImage and fitImage first halve repeatedly, while the target is at most half
 * the current size, and then make one bilinear pass to reach the exact size. Null input prints a
 * message and returns null, and that null passes on through chained calls. The class also declares
 * item fields and constructors that these static methods do not use.
 */
package valrotec;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

  public class ImageUtils
  {
    public int kind;
    public String label;
    public String hint;
    public String tooltip;
    public Image icon;
    public int iconAlign;
    public int textColor;
    public int borderWidth;
    public Font font;
    public int offsetX;
    public int offsetY;

    public int alpha;

    // Item defaults, with white text
    private ImageUtils(MainMenu owner, byte marker)
    {
      kind = 0;
      label = null;
      hint = null;
      tooltip = null;
      icon = null;
      iconAlign = 0;
      textColor = 0xFFFFFF;
      borderWidth = 0;
      font = null;
      offsetX = 0;
      offsetY = 0;
      alpha = 0;
    }

    ImageUtils(MainMenu owner)
    {
      this(owner, (byte) 0);
    }

    /**
     * Leaves every field at its Java default, so textColor is 0 here and not the white set by the
     * other constructor.
     */
    public ImageUtils()
    {
    }


	  /**
	   * Replaces each color channel c with 255 - c and keeps the alpha byte unchanged.
	   */
	  public static Image invertColors(Image image, boolean alpha)
	  {
		if (image == null)
		{
			System.out.println("Panic! Input is null!");
			return null;
		}
		
	    int		w = image.getWidth();
	    int		h = image.getHeight();	    
	    int[]	pix = new int[image.getHeight() * image.getWidth()];
	    
	    image.getRGB(pix, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

	    int[] trgb = new int[w * h];

	    for (int i = 0; i < w * h; i++)
	    {
		    final int a = pix[i] >>> 24;
		    final int b2 = 255 - (pix[i] & 0xFF);
		    final int g2 = 255 - ((pix[i] >> 8) & 0xFF);
		    final int r2 = 255 - ((pix[i] >> 16) & 0xFF);

			   
	    	trgb[i] = (a << 24) | (r2 << 16) | (g2 << 8) | b2;
		}
		
	    image = Image.createRGBImage(trgb, w, h, true);	

	    return image;
	  }
	  
	  /**
	   * Scales each channel by its factor divided by 256 and keeps alpha. A factor of 255
	   * therefore darkens very slightly, and a factor of 128 about halves the channel.
	   */
	  public static Image tintImage(Image image, int r, int g, int b, boolean alpha)
	  {
		if (image == null)
		{
			System.out.println("Panic! Input is null!");
			return null;
		}
		
	    int		w = image.getWidth();
	    int		h = image.getHeight();	    
	    int[]	pix = new int[image.getHeight() * image.getWidth()];
	    
	    image.getRGB(pix, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

	    int[] trgb = new int[w * h];

	    for (int i = 0; i < w * h; i++)
	    {
		    final int a = pix[i] >>> 24;

			// Worked example: a blue value of 200 with b = 255 gives 200 × 255 >> 8 = 199.
			final int bf = (pix[i]       & 0xFF) * b >> 8;
			final int gf = ((pix[i] >> 8)  & 0xFF) * g >> 8;
			final int rf = ((pix[i] >> 16) & 0xFF) * r >> 8;

			   
	    	trgb[i] = (a << 24) | (rf << 16) | (gf << 8) | bf;
		}
		
	    image = Image.createRGBImage(trgb, w, h, alpha);	

	    return image;
	  }

	  /**
	   * Splits a packed 0xRRGGBB color into the three tint factors. For example, 0x808080 gives
	   * 128 for each channel, which about halves each one.
	   */
	  public static Image tintWithColor(Image image, int color, boolean alpha)
	  {
		if (image == null)
		{
			System.out.println("Panic! Input is null!");
			return null;
		}
		
		return tintImage(image, (color >> 16) & 0xFF, (color >> 8) & 0xFF, (color & 0xFF), true);
	  }
	  
	// Bilinear filtering, at the expense of a lot of math.
	public static Image scaleImage(Image image, int newWidth, int newHeight)
	{
		if (image == null)
		{
			System.out.println("Panic! Input is null!");
			return null;
		}
		
		// Maps each output pixel back to a source position and blends the four surrounding source
		// pixels in quarter steps. Alpha is blended along with the color channels.
		int w = image.getWidth();
		int h = image.getHeight();

	    int[] pix = new int[image.getHeight() * image.getWidth()];

	    image.getRGB(pix, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

	    int[] trgb = new int[newWidth * newHeight];

	    for (int y = 0; y < newHeight; y++)
	    {
	    	for (int x = 0; x < newWidth; x++)
	    	{
	    		// Integer division picks the source pixel at or before the exact position. The
	    		// neighbor index below it is clamped at the right and bottom edges, so the last
	    		// row and column never read outside pix.
	    		int x2 = x * w / newWidth;
	    		int y2 = y * h / newHeight;
	    		
	    		int x3 = (x2 + 1 >= w ? w - 1 : x2 + 1);
	    		int y3 = (y2 + 1 >= h ? h - 1 : y2 + 1);

	    		final int p0 = pix[y2 * w + x2];
	    		final int b0 = p0 & 0xFF;
	    		final int g0 = (p0 >> 8) & 0xFF;
	    		final int r0 = (p0 >> 16) & 0xFF;
	    		final int a0 = p0 >>> 24;

	    		final int p1 = pix[y3 * w + x2];
	    		final int b1 = p1 & 0xFF;
	    		final int g1 = (p1 >> 8) & 0xFF;
	    		final int r1 = (p1 >> 16) & 0xFF;
	    		final int a1 = p1 >>> 24;

	    		final int p2 = pix[y2 * w + x3];
	    		final int b2 = p2 & 0xFF;
	    		final int g2 = (p2 >> 8) & 0xFF;
	    		final int r2 = (p2 >> 16) & 0xFF;
	    		final int a2 = p2 >>> 24;

	    		final int p3 = pix[y3 * w + x3];
	    		final int b3 = p3 & 0xFF;
	    		final int g3 = (p3 >> 8) & 0xFF;
	    		final int r3 = (p3 >> 16) & 0xFF;
	    		final int a3 = p3 >>> 24;

	    		// Fractional position in quarter steps (0 to 3). For w = 100, newWidth = 60 and x = 1:
	    		// x2 = 1 and xd = 6 - 4 = 2, which is halfway between the two source pixels.
	    		final int xd = (x << 2) * w / newWidth - (x2 << 2);
	    		final int yd = (y << 2) * h / newHeight - (y2 << 2);

	    		// The code blends horizontally with weight xd, then vertically with weight yd,
	    		// dividing by 4 after each blend. Since xd and yd are 0 to 3, the nearer pixel
	    		// always keeps a weight of at least 1.
	    		final int b = ((((b3 * xd + b1 * (4 - xd)) >> 2) * yd ) + (((b2 * xd + b0 * (4 - xd)) >> 2) * (4 - yd))) >> 2 ;
	    		final int g = ((((g3 * xd + g1 * (4 - xd)) >> 2) * yd) + (((g2 * xd + g0 * (4 - xd)) >> 2) * (4 - yd))) >> 2 ;
	    		final int r = ((((r3 * xd + r1 * (4 - xd)) >> 2) * yd) + (((r2 * xd + r0 * (4 - xd)) >> 2) * (4 - yd))) >> 2 ;
	    		final int a = ((((a3 * xd + a1 * (4 - xd)) >> 2) * yd) + (((a2 * xd + a0 * (4 - xd)) >> 2) * (4 - yd))) >> 2 ;

	    		int outPixel = (a << 24) | (r << 16) | (g << 8) | b;
	    		
	    		trgb[y * newWidth + x] = outPixel;
	    	}
	    }
		
	    image = Image.createRGBImage(trgb, newWidth, newHeight, true);

	  	return image;
	}
  

	/**
	 * Averages each 2x2 block into one pixel, alpha included.
	 */
	public static Image halveImage(Image image, boolean alpha)
	{
		if (image == null)
		{
			System.out.println("Panic! Input is null!");
			return null;
		}
		
		int w = image.getWidth();
		int h = image.getHeight();

		int[] pix = new int[image.getHeight() * image.getWidth()];

	    // Odd sizes round down, so a last odd column or row is dropped. For example, a 5x3 image
	    // becomes 2x1.
	    int	  w2 = image.getWidth()  / 2;
	    int	  h2 = image.getHeight() / 2;

	    int[] trgb = new int[w2 * h2];
	    
	    image.getRGB(pix, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

	    int p0, p1, p2, p3;

	    for (int y = 0; y < h2; y++)
	    {
	    	for (int x = 0; x < w2; x++)
	    	{
	    		int x2 = x << 1;
	    		int y2 = y << 1;
	    		
	    		p0 = pix[y2 * w + x2];
	    		p1 = pix[y2 * w + x2 + 1];
	    		p2 = pix[(y2 + 1) * w + x2];
	    		p3 = pix[(y2 + 1) * w + x2 + 1];

				final int red   = ((((p0 >> 16) & 0xFF) + ((p1 >> 16) & 0xFF) + ((p2 >> 16) & 0xFF) + ((p3 >> 16) & 0xFF)) >> 2) << 16;
				final int green = ((((p0 >>  8) & 0xFF) + ((p1 >>  8) & 0xFF) + ((p2 >>  8) & 0xFF) + ((p3 >>  8) & 0xFF)) >> 2) << 8;
				final int blue  = ((((p0 >>  0) & 0xFF) + ((p1 >>  0) & 0xFF) + ((p2 >>  0) & 0xFF) + ((p3 >>  0) & 0xFF)) >> 2) << 0;
				final int alphaBits = (((p0 >>> 24) + (p1 >>> 24) + (p2 >>> 24) + (p3 >>> 24)) >> 2) << 24;

				int outPixel = alphaBits | red | green | blue;
	    		
	    		trgb[y * w2 + x] = outPixel;
	    	}
	    }

	    image = Image.createRGBImage(trgb, w2, h2, alpha);

	  	return image;
	}

	/**
	 * Worked example: from 256x256 to 29x29, the code halves to 128, 64 and then 32, since 58 ≤ 64
	 * but not 58 ≤ 32. It then scales 32 to 29 once. Halving runs only while both dimensions allow
	 * it.
	 */
	public static Image resizeImage(Image image, int newWidth, int newHeight, boolean alpha)
	{
		if (image == null)
		{
			System.out.println("Panic! Input is null!");
			return null;
		}
		
		// Zoom out by halving
		
		int newW = image.getWidth();
		int newH = image.getHeight();
		
		while ( ( (newWidth << 1) <= newW) && ((newHeight << 1) <= newH) )
		{
			image = halveImage(image, true);
			// These counters copy the rounding down of halveImage, so the size check below matches
			// the real image size.
			newW /= 2;
			newH /= 2;
		}
		
		if
		(
			(newW != newWidth)
			||
			(newH != newHeight)
		)
		{
			image = scaleImage(image, newWidth, newHeight);
		}
		
		return image;
	}

	public static Image fitImage(Image image, int maxNewWidth, int maxNewHeight, boolean alpha)
	{
		if (image == null)
		{
			System.out.println("Panic! Input is null!");
			return null;
		}
		
		// Zoom out by halving
		
		int newW = image.getWidth();
		int newH = image.getHeight();
		
		// An image that already fits the box is returned as it is, never enlarged.
		if ( (newW <= maxNewWidth) && (newH <= maxNewHeight) )
			return image;
		
		while ( ( (maxNewWidth << 1) <= newW) && ((maxNewHeight << 1) <= newH) )
		{
			image = halveImage(image, alpha);
			newW /= 2;
			newH /= 2;
		}

		if
		(
			(newW != maxNewWidth)
			||
			(newH != maxNewHeight)
		)
		{
			// The result is always exactly maxNewWidth by maxNewHeight, even when only one side
			// was over the limit.
			image = scaleImage(image, maxNewWidth, maxNewHeight);
		}
		
		return image;
	}

}
