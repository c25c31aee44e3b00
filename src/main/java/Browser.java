import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class Browser
{
    // Window
    private Shell sh_browser = null;

    // Browser (SWT's widget, named in full since this class shares its name)
    private org.eclipse.swt.browser.Browser brw_view = null;

    // Constructor
    public Browser(String url, Display disp)
    {
        sh_browser = new Shell(disp);
        sh_browser.setLayout(new FillLayout());
        sh_browser.setText(url);

        brw_view = new org.eclipse.swt.browser.Browser(sh_browser, SWT.NONE);
        brw_view.setUrl(url);

        // No event loop here: the window runs inside the caller's loop on the same Display.
        sh_browser.setSize(640, 480);
        sh_browser.open();
    }
}
