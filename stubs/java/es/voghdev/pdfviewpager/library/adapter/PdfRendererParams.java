// Stand-in for PdfViewPager (es.voghdev.pdfviewpager, not served): size and quality of rendered PDF pages.
package es.voghdev.pdfviewpager.library.adapter;

public class PdfRendererParams {

    private float renderQuality = 2f;
    private int offScreenSize = 1;
    private int width;
    private int height;

    public float getRenderQuality() {
        return renderQuality;
    }

    public void setRenderQuality(float renderQuality) {
        this.renderQuality = renderQuality;
    }

    public int getOffScreenSize() {
        return offScreenSize;
    }

    public void setOffScreenSize(int offScreenSize) {
        this.offScreenSize = offScreenSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
