/*
 * Declares, without implementation, the calls a page view must accept: releasing resources and
 * bitmaps, blanking, page and scale access, the Hq updates, a change reporter, and
 * coordinate-based drawing and text selection.
 */
package com.vallenix.pdfrender;

public interface MuPDFView {
	void releaseResources();
    void releaseBitmaps();
    void blank(int pageRenderingMachineIdx);

    int getPage();
    void setScale(float scale);
    void removeHq();
    void updateHq(boolean update);
    void update();
    void setChangeReporter(Runnable reporter);

    void startDraw(float x, float y);
    void continueDraw(float x, float y);
    void selectText(float x0, float y0, float x1, float y1);
}
