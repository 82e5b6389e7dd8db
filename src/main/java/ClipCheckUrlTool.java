import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * クリップボード上のURL文字列をアクセスクリップの印刷URLとしてデフォルトのブラウザで開くプログラム
 */
public class ClipCheckUrlTool {
  /** コンフィグ情報 */
  private static Map<String, String> config = new LinkedHashMap<String, String>();
  /** アクセスクリップが待ち受けするポート番号 */
  private static int port;

  /**
   * コンストラクタ
   */
  public ClipCheckUrlTool() {
  }

  /**
   * メイン処理
   *
   * @param args main関数への引数
   */
  public static void main(String[] args) {
    String clip_url;

    // クリップボードからURLの文字列を取得
    new ClipCheckUrlTool();
    clip_url = readClipboardUrl();

    // クリップボードからの取得に成功した場合
    if (clip_url != null) {
      // URL中に認識不能な文字があった場合を想定し、エンコードする
      String url = clip_url;
      url = url.replace("#", "%23");
      url = url.replace("[", "%5B");
      url = url.replace("]", "%5D");

      // コンフィグファイルを取り込む
      String confFile = "conf/AccessClipConf.prop";
      // Must run before getConfigValue, which reads only the static config map.
      config = loadConfigProp(confFile);

      // アクセスクリップの接続先となるAC_Hostを取得
      String host = getConfigValue("AC_Host");
      if ( host ==  null) {
        host = "127.0.0.1";
      }

      // アクセスクリップの待ち受けするPortNoを取得
      String portNo = getConfigValue("Rec_PortNo");
      if ( portNo ==  null ) {
        port = 80;
      } else {
        try {
          // Only a value that fails to parse, such as "abc", falls back to 80.
          port = Integer.valueOf(portNo);
        } catch (NumberFormatException e) {
          port = 80;
        }
      }

      // アクセスクリップのURL
      String accessClipURI = "http://" + host + ":" + port + "/ClipList;Print;U-" + url;

      // デフォルトのブラウザで印刷URLを開く
      Desktop desktop = Desktop.getDesktop();
      try {
        // browse throws if no browser is available or the action is unsupported; every such
        // failure is ignored.
        desktop.browse(new URI(accessClipURI));
      } catch (URISyntaxException e) {
        // URLの形式が不正な場合は何もしない。
      } catch (Exception e) {
        // ブラウザで開けなかった場合も何もしない。
      }
    }
  }

  /**
   * クリップボードからURLを取得します。
   *
   * @return クリップボードから取得したURL。取得できない場合はnull
   */
  private static String readClipboardUrl() {
    String retStr = null;

    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();

    try {
      // getData throws when the clipboard holds no text, so the catch returns null.
      retStr = (String) clipboard.getData(DataFlavor.stringFlavor);

      // http:またはhttps:またはfile:で始まっていない文字は対応していないので、nullを返す
      if ( !( (retStr.indexOf("http://") == 0) ||
              (retStr.indexOf("https://") == 0) ||
              (retStr.indexOf("file://") == 0 ) )
         ) {
        retStr = null;
      }
      return retStr;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * configから値を取得する
   *
   * @param str コンフィグファイルの設定項目
   * @return String 設定項目の値
   */
  private static String getConfigValue(String str) {
    String retKey;
    String retValue;

    // 引数"str"で指定された名前でコンフィグファイルから設定値を取り出す
    Iterator<Map.Entry<String, String>> it = config.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> entry = it.next();
      retKey = entry.getKey();
      retValue = entry.getValue();
      if (str.equals(retKey)) {
        return retValue;
      }
    }
    return null;
  }

  /**
   * コンフィグファイルに定義された設定情報をロードします。<br>
   *
   * @param filename コンフィグファイル名
   * @return 設定情報のマップ
   */
  private static Map<String, String> loadConfigProp(String filename) {
    File f = new File(filename);
    String line;
    FileReader fr = null;
    BufferedReader br;

    // map is the same object as config, so lines are added to the shared map and that map is
    // returned.
    Map<String, String> map = config;

    try {
      fr = new FileReader(f);
      br = new BufferedReader(fr);

      // 行単位で読み込む
      while ((line = br.readLine()) != null) {
        // Splits on runs of spaces or tabs and keeps only the first two tokens; one-token lines
        // are skipped and a repeated key keeps its last value.
        String[] list = line.split("[ \t]+");
        if (list.length > 1) {
          map.put(list[0], list[1]);
        }
      }
    } catch (FileNotFoundException e) {
      // ファイルが無い場合は何もしない。
    } catch (ArrayIndexOutOfBoundsException e) {
      // 特に何もしない。
    } catch (Exception e) {
      System.out.println("Exception PropFile");
    }

    // 後始末。
    if (fr != null) {
      try {
        fr.close();
      } catch (Exception e) {
        System.out.println("close err.");
      }
    }

    return map;
  }
}
