/*
 * Builds a small SWT form that collects a board URL, a start and end number and a save directory,
 * hands them to YahooBBS3 and reports the outcome in a status label. The constructor creates every
 * widget on a four-column grid, attaches one listener class to the three buttons, then runs the
 * event loop itself, so constructing the object blocks until the window is closed. The listener
 * reads the shared text fields, validates them, runs the download synchronously and on success
 * passes the saved file to Browser with the same Display.
 */
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

class bbs_window
{
    // Text
	private Text box_url   = null;
    private Text box_start = null;
    private Text box_end   = null;
    private Text box_path  = null;

    // Button
    private Button btn_exec = null;
    private Button btn_path = null;
    private Button btn_clear = null;

    // Label
    private Label lb_url    = null;
    private Label lb_start  = null;
    private Label lb_end    = null;
    private Label lb_result = null;
    
    // Window
    private Shell   sh_main    = null;
    private Display disp       = null;
    private GridLayout glay    = null;
    private GridData   gdata   = null;
    private DirectoryDialog    dirdiag    = null;

    
    // Constructor
    public bbs_window()
    {
    	disp = new Display();
        sh_main = new Shell(disp);
        
        // LayOut
        glay = new GridLayout();
        // With four equal columns, rows follow creation order: URL label plus box (1+3), start
        // box, label, end box, label (1+1+1+1), path button plus box (1+3), exec and clear (2+2),
        // then the result label across all 4. Adding or reordering a widget shifts every later
        // row.
        glay.numColumns = 4;
        glay.makeColumnsEqualWidth = true; 
        
        sh_main.setLayout(glay);
        
        // URL Label
        lb_url = new Label(sh_main, SWT.CENTER);
        // A fresh GridData is created for each control because SWT layout data objects must not be
        // shared between controls.
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 1;
        lb_url.setLayoutData(gdata);        
        
        // URL Text Box
        box_url = new Text(sh_main, SWT.SINGLE | 
        		SWT.LEFT | SWT.BORDER);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 3;
        box_url.setLayoutData(gdata);
        
        // LINE1/Start Text Box
        box_start = new Text(sh_main, SWT.RIGHT | 
        		SWT.BORDER | SWT.SINGLE);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 1;
        box_start.setLayoutData(gdata);
        
        lb_start = new Label(sh_main, SWT.CENTER);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 1;
        lb_start.setLayoutData(gdata);
        
        // LINE1/End Text Box
        box_end = new Text(sh_main, SWT.RIGHT | 
        		SWT.BORDER | SWT.SINGLE);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 1;
        box_end.setLayoutData(gdata);
        
        lb_end = new Label(sh_main, SWT.CENTER);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 1;
        lb_end.setLayoutData(gdata);
        
        // LINE2/Save Path Text Box
        btn_path = new Button(sh_main, SWT.CENTER);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 1;
        btn_path.setLayoutData(gdata);
        
        box_path = new Text(sh_main, SWT.SINGLE | 
        		SWT.LEFT | SWT.BORDER);
        gdata = new GridData(GridData.FILL_HORIZONTAL);
        gdata.horizontalSpan = 3;
        box_path.setLayoutData(gdata);
        
        // Exec Button
        btn_exec = new Button(sh_main, SWT.CENTER);
        // FILL_BOTH lets the button row and the result label absorb spare vertical space when the
        // shell is taller than its contents.
        gdata = new GridData(GridData.FILL_BOTH);
        gdata.horizontalSpan = 2;
        btn_exec.setLayoutData(gdata);
        
        // Clear Button
        btn_clear = new Button(sh_main, SWT.CENTER);
        gdata = new GridData(GridData.FILL_BOTH);
        gdata.horizontalSpan = 2;
        btn_clear.setLayoutData(gdata);
        
        // File Downdload Status / Result
        lb_result = new Label(sh_main, SWT.LEFT | SWT.BORDER | SWT.SHADOW_OUT);
        gdata = new GridData(GridData.FILL_BOTH);
        gdata.horizontalSpan = 4;
        lb_result.setLayoutData(gdata);
        
        // Set Texts
        lb_url.setText("Yahoo!掲示板ＵＲＬ");
        lb_start.setText("番　～");
        lb_end.setText("番まで読込み");
        btn_path.setText("保存先");
        btn_exec.setText("実行");
        btn_clear.setText("クリア");

        // DirectryDialog
        dirdiag = new DirectoryDialog(sh_main, SWT.SYSTEM_MODAL);
        
        // Set Main Windows Name
        sh_main.setText("Yahoo!掲示板ダウンローダー");
        sh_main.setSize(450,240);
        
        // Default Path
        box_path.setText("C:\\JAVA\\Y!bbs");
        
        //Event Listener
        btn_exec.addMouseListener(new btnEvent());
        // Each button gets its own btnEvent instance; mouseDown tells them apart by comparing the
        // event source with the button fields.
        btn_clear.addMouseListener(new btnEvent());
        btn_path.addMouseListener(new btnEvent());
        
        sh_main.open();
        // Dispatch pending events and sleep when there are none, until the shell is closed; the
        // display is then disposed, so this object cannot show the window again.
        while( !sh_main.isDisposed() )
        {
            if( !disp.readAndDispatch() )
            {
                disp.sleep();
            }
        }
        disp.dispose();
        
    }
    
    // ボタンイベント
    private class btnEvent implements MouseListener
    {
        /**
         * Actions fire on mouse press, not on button selection, so activating a button from the
         * keyboard does nothing here.
         */
        public void mouseDown( MouseEvent e )
        { 
            if( e.getSource() == btn_exec )
            {   
            	// Checks run in order URL, path, numbers; the first failure writes its message to
            	// lb_result and returns before anything is disabled. Only emptiness is tested, so
            	// whitespace counts as a value.
            	if( box_url.getText().equals("") )
            	   {
            		   lb_result.setText("URLが不正です");
            		   return;
            	   }
            	
            	if( box_path.getText().equals("") )
            	   {
            		   lb_result.setText("保存先が不正です");
            		   return;
            	   }
            	
            	try
            	   {
                   // These parses only validate; the values are parsed again for the constructor
                   // below. Any int passes, including zero or negatives, while text such as "abc",
                   // "" or "3000000000" throws and stops here.
                   Integer.parseInt(box_start.getText());
                   Integer.parseInt(box_end.getText());
            	   }
            	catch(NumberFormatException nf)
            	   {
            		   lb_result.setText("範囲< 1 - 2147483647 >の数字ではありません");
            		   return;
            	   }
            	
            	// The button stays disabled only for the duration of the call below and is
            	// re-enabled whether or not saving succeeded.
            	btn_exec.setEnabled(false);
            	lb_result.setText("接続中............");
            	           	
                // The constructor runs on the UI thread inside the listener, so the window handles
                // no other events until it returns; the outcome is then read through getResult and
                // getFull_path.
                YahooBBS3 y_bbs = new YahooBBS3(box_url.getText(), 
                		Integer.parseInt(box_start.getText()),
                		Integer.parseInt(box_end.getText()),
                		box_path.getText());
                
                btn_exec.setEnabled(true);
                if( !y_bbs.getResult() )
                   {
                	   lb_result.setText("保存できませんでした");
                	   return;
                   }
                lb_result.setText("保存:" + y_bbs.getFull_path());
               
                new Browser("file://" + y_bbs.getFull_path(), disp);
            }
            else if( e.getSource() == btn_clear )
            {
                // Clearing empties the inputs and the status but keeps box_path, so the chosen
                // save directory survives.
                box_url.setText("");
                box_start.setText("");
                box_end.setText("");
                lb_result.setText("");
            }

            // A separate if rather than else-if, but since each event has a single source only one
            // branch runs per press.
            if( e.getSource() == btn_path )
            {
               
                // open() returns null when the dialog is cancelled, and the path is kept.
                if( dirdiag.open() != null )
                   {
                	   box_path.setText(dirdiag.getFilterPath());
                   }
                
            }
            
        }
        
        /**
         * mouseUp and mouseDoubleClick exist only to satisfy MouseListener and do nothing.
         */
        public void mouseUp( MouseEvent e )
        {
         
        }

        public void mouseDoubleClick( MouseEvent e )
        {
         
        }
     
     }
}
