/*
 * Runs ClipCheckUrlTool end to end: each test writes conf/AccessClipConf.prop, puts text on the
 * system clipboard, calls main, and reads the addresses the tool logged to browser.log.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class ClipCheckUrlToolTest {
  private static final File LOG = new File("browser.log");

  private static void settings(String text) throws Exception {
    new File("conf").mkdir();
    Files.write(new File("conf/AccessClipConf.prop").toPath(), text.getBytes("UTF-8"));
    // Clearing the log makes browsed see only this test's output.
    LOG.delete();
  }

  private static void runWithClipboard(String text) {
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(text), null);
    ClipCheckUrlTool.main(new String[0]);
  }

  private static List<String> browsed() throws Exception {
    // Polls up to 100 times at 100 ms, about ten seconds in all, until the log has content, then
    // reads whatever is there.
    for (int i = 0; i < 100 && LOG.length() == 0; i++) {
      Thread.sleep(100);
    }
    return Files.readAllLines(LOG.toPath());
  }

  @Test
  public void opensPrintPageOnlyForUrl() throws Exception {
    settings("AC_Host localhost\nRec_PortNo 8080\n");
    runWithClipboard("not a url");
    // The expected line encodes '#', '[' and ']' as %23, %5B and %5D.
    runWithClipboard("https://example.com/a#b[1]");
    assertEquals(Arrays.asList(
        "http://localhost:8080/ClipList;Print;U-https://example.com/a%23b%5B1%5D"), browsed());
  }

  @Test
  public void skipsSingleFieldsAndFallsBackToPort80() throws Exception {
    // A tab also separates fields here, and the non-numeric port 'abc' leads to port 80 in the
    // expected address.
    settings("single\nAC_Host\t127.0.0.1\nRec_PortNo abc\n");
    runWithClipboard("http://example.org/");
    assertEquals(Arrays.asList("http://127.0.0.1:80/ClipList;Print;U-http://example.org/"), browsed());
  }
}
