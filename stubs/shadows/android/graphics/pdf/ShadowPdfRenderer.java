package android.graphics.pdf;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Plain stand-in for the host's PDF renderer (pdfium), which Robolectric cannot run; registered
 * for every run in robolectric.properties. Every PDF counts as unreadable, which the replay
 * player answers by showing the keynote page images instead.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        throw new IOException("no PDF renderer under Robolectric");
    }
}
