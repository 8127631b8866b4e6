/*
 * Keeps a directory of dated splash images in step with a server list and picks the one to show.
 * Each image's schedule lives in its file name: splash, a start date, a dash, a day count, a dash,
 * a version and .jpg. The parse helpers read start, days and version back from a name alone.
 * splashSync fetches the list with MainActivity's client, builds the same names for the server
 * entries and hands them to mergeSplash on a new thread, which deletes, downloads and renames
 * files in that order. getSplashPath returns the first listed file whose window covers today, and
 * getSplashDefault supplies the bundled image when there is none.
 */
package com.talmeria.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.synoro.libary.d.TextResponseHandler;
import com.synoro.libary.h.BitmapTools;
import com.synoro.libary.h.NetworkTools;
import com.telvivio.R;
import com.talmeria.activity.MainActivity;
import com.talmeria.model.SplashBean;
import com.talmeria.util.Config;
import com.talmeria.util.SplashUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * @ClassName: SplashManager
 * @Description: 开机启动页的同步和管理类
 */
public class SplashManager {

  /**
   * Created lazily by getInstance; the class holds no other state, so every call works on the
   * directory that StorageManager provides.
   */
  private static SplashManager instance = null;

  /**
   * The second null check inside the lock stops two threads that both saw null from each creating
   * an instance.
   */
  public static SplashManager getInstance() {
    if (instance == null) {
      synchronized (SplashManager.class) {
        if (instance == null) {
          instance = new SplashManager();
        }
      }
    }
    return instance;
  }

  private SplashManager() {}

  /**
   * @Title: getSplashNameList
   * @Description: 获取本地splash的名称
   * @param @param file
   * @param @return
   * @return List<String>
   * @throws
   */
  public List<String> getSplashNameList(File file) {
    // Returns null, not an empty list, when the directory is absent or is a plain file. Listing
    // also cleans up: each entry whose name fails splashValid is deleted, so stray files go the
    // next time the directory is read.
    if (file != null && file.exists() && file.isDirectory()) {
      List<String> list = new ArrayList<String>();
      for (File item : file.listFiles()) {
        String name = item.getName();
        if (splashValid(name)) {
          list.add(name);
        } else {
          try {
            item.delete();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
      return list;
    }
    return null;
  }

  /**
   * @Title: splashValid
   * @Description: 验证splash名称的合法性
   * @param @param name
   * @param @return
   * @return boolean
   * @throws
   */
  public boolean splashValid(String name) {
    // Requires splash, a date shaped as four, two and two digits, a day count of one to three
    // digits, and a version of any text before jpg; Pattern.matches checks the whole name, not a
    // part of it.
    String pattern = "^splash\\d{4}-\\d{2}-\\d{2}-\\d{1,3}-(.*).jpg$";
    return Pattern.matches(pattern, name);
  }

  /**
   * @Title: splashDate
   * @Description: splash时间
   * @param @param name
   * @param @return
   * @return String
   * @throws
   */
  public String splashDate(String name) {
    String date = null;
    // Takes the first run of that digit-and-dash shape, which in a valid name sits right after the
    // splash prefix; returns null when none is found.
    String patternDate = "\\d{4}-\\d{2}-\\d{2}";
    Matcher matchDate = Pattern.compile(patternDate).matcher(name);
    if (matchDate.find()) {
      date = matchDate.group();
    }
    return date;
  }

  /**
   * @Title: splashVersion
   * @Description: splash图片版本号
   * @param @param name
   * @param @return
   * @return String
   * @throws
   */
  public String splashVersion(String name) {
    String version = "";
    try {
      // The version is whatever follows the last dash: a name ending -3-v2.jpg yields v2.jpg, then
      // v2. A version containing a dash keeps only its last piece, and any failure returns the
      // empty string.
      version = name.substring(name.lastIndexOf("-") + 1);
      version = version.replaceAll(".jpg", "");
    } catch (Exception e) {}
    return version;
  }

  /**
   * @Title: splashContinueDate
   * @Description: splash显示天数
   * @param @param name
   * @param @return
   * @return Integer
   * @throws
   */
  public Integer splashContinueDate(String name) {
    int continueDate = 0;
    // Splitting on dashes gives the prefixed year, month, day, day count and version, so index 3
    // is the day count; for a name ending -3-v2.jpg that is 3. Too few pieces or a non-numeric
    // count give 0.
    String[] sub = name.split("-");
    try {
      continueDate = Integer.parseInt(sub[3]);
    } catch (Exception e) {}
    return continueDate;
  }

  /**
   * @Title: getSplashTodayName
   * @Description: 今天启动图的名称,不加后缀
   * @param @return
   * @return String
   * @throws
   */
  public String getSplashTodayName() {
    // Gives the prefix and date part of a splash name for the current day in the device's default
    // time zone, without the day count, version or extension.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    return "splash" + sdf.format(new Date());
  }

  /**
   * @Title: getSplashPath
   * @Description: 获取启动图路径,如果本地没有,则返回null
   * @param @param context
   * @param @return
   * @return String
   * @throws
   */
  public String getSplashPath(Context context) {
    File dir = StorageManager.getInstance().getSplashDir();
    if (dir != null) {
      List<String> names = getSplashNameList(dir);
      if (names != null) {
        String todayName = null;
        // Stops at the first name whose start date and day count SplashUtil.dateIsBetweenDates
        // accepts; when windows overlap, the winner depends on the order listFiles returns.
        for (String name : names) {
          int continueDate = splashContinueDate(name);
          String date = splashDate(name);
          if (SplashUtil.getInstance().dateIsBetweenDates(date, continueDate)) {
            todayName = name;
            break;
          }
        }
        if (todayName != null) {
          try {
            File file = new File(dir + File.separator + todayName);
            // The file is checked again because it may have gone or become unreadable since the
            // listing; null means no usable local image.
            if (file.exists() && file.isFile() && file.canRead()) {
              return file.getAbsolutePath();
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return null;
  }

  /**
   * @Title: getSplashDefault
   * @Description: 获取默认的启动图
   * @param @param context
   * @param @return
   * @return Bitmap
   * @throws
   */
  public Bitmap getSplashDefault(Context context) {
    return BitmapTools.decodeResource(context, R.drawable.splash);
  }

  /**
   * @Title: splashSync
   * @Description: 向服务器请求并更新本地启动图文件
   * @param @param context
   * @return void
   * @throws
   */
  public void splashSync(final Context context) {
    try {
      // The context must be a MainActivity, whose HTTP client makes the request; any other context
      // throws a ClassCastException that the outer catch swallows, so no sync happens.
      final MainActivity activity = (MainActivity) context;
      String url = String.format(Config.URL.SPLASH_URL, context.getPackageName());
      activity.getClient().get(activity, url, new TextResponseHandler() {
        @Override
        public void onSuccess(String content) {
          try {
            if (activity == null) {
              return;
            }
            JSONObject json = new JSONObject(content);
            // Reading resp with getString and then parsing it accepts resp either as a nested
            // object or as a string holding JSON.
            JSONObject respObj = new JSONObject(json.getString("resp"));
            final Map<Integer, SplashBean> map = new HashMap<Integer, SplashBean>();
            JSONArray array = respObj.getJSONArray("list");
            if (array != null && array.length() != 0) {
              for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                SplashBean bean = new SplashBean();
                bean.setDownload(item.optString("imageUrl"));
                bean.setStart(item.optString("startTime"));
                bean.setEnd(item.optString("endTime"));
                bean.setVersion(item.optString("version"));
                int days = SplashUtil.getInstance().getBetweenDays(bean.getStart(), bean.getEnd());
                // Builds the local name from the server's start, the day span from SplashUtil and
                // the version, in the layout splashValid accepts, so a later listing can recover
                // the schedule from the name alone; this holds only when startTime has the
                // four-two-two digit date form.
                String filename = "splash" + bean.getStart() + "-" + days + "-"
                    + bean.getVersion() + ".jpg";
                bean.setFilename(filename);
                // Keyed by the bean's hash so mergeSplash can look entries up from a local version
                // string; entries with equal hashes overwrite each other and only the last
                // survives.
                map.put(bean.hashCode(), bean);
              }
            }
            // The merge deletes files and downloads over the network, so it runs off the
            // callback's thread.
            new Thread(new Runnable() {

              @Override
              public void run() {
                mergeSplash(context, map);
              }
            }).start();
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Reached even when parsing failed, since the catch above only logs.
          super.onSuccess(content);
        }
      });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * @Title: mergeSplash
   * @Description: 对比本地文件信息与服务器信息,删除无用文件,同步新文件
   * @param @param context
   * @param @param serverMap
   * @return void
   * @throws
   */
  final void mergeSplash(Context context, Map<Integer, SplashBean> serverMap) {
    // When the splash directory cannot be listed nothing happens, so nothing is downloaded either.
    File dir = StorageManager.getInstance().getSplashDir();
    List<String> localList = getSplashNameList(dir);
    if (localList != null) {
      Map<String, SplashBean> localMap = new HashMap<String, SplashBean>();
      for (String name : localList) {
        SplashBean bean = new SplashBean();
        if (splashValid(name)) {
          bean.setStart(splashDate(name));
          bean.setVersion(splashVersion(name));
          bean.setEnd(
              SplashUtil.getInstance().dateBetweenDates(bean.getStart(), splashContinueDate(name)));
          bean.setFilename(name);
          // Local beans are keyed by version, and the end is rebuilt from start plus day count so
          // it can be compared with the server's endTime.
          localMap.put(bean.getVersion(), bean);
        }
      }

      Map<Integer, SplashBean> updateMap = new HashMap<Integer, SplashBean>();
      List<String> deleteList = new ArrayList<String>();
      Map<String, String> updateFileNameMap = new HashMap<String, String>();

      for (Map.Entry<String, SplashBean> entry : localMap.entrySet()) {
        // serverMap is keyed by the version's hash (SplashBean.hashCode); a matched entry leaves it here
        SplashBean remote = serverMap.remove(entry.getKey().hashCode());
        // No server entry for this version: the local file is obsolete and is deleted.
        if (remote == null) {
          deleteList.add(entry.getValue().getFilename());
        } else if (!remote.getVersion().equals(entry.getValue().getVersion())) {
          deleteList.add(entry.getValue().getFilename());
          updateMap.put(entry.getValue().hashCode(), remote);
          serverMap.remove(entry.getKey());// 去除并下载
        } else {
          // Same version but a moved start or end: only the name changes, so the file is renamed
          // instead of being downloaded again.
          if (!remote.getStart().equals(entry.getValue().getStart())) {
            updateFileNameMap.put(entry.getValue().getFilename(), remote.getFilename());
          }
          if (!remote.getEnd().equals(entry.getValue().getEnd())) {
            updateFileNameMap.put(entry.getValue().getFilename(), remote.getFilename());
          }
          serverMap.remove(entry.getKey());
        }
      }

      // Entries the loop did not remove have no local copy and are queued for download.
      for (Map.Entry<Integer, SplashBean> entry : serverMap.entrySet()) {
        updateMap.put(entry.getKey(), entry.getValue());
      }

      // 先执行删除过期文件
      delete(dir, deleteList);
      // 同步下载
      if (NetworkTools.isConnected(context)) {
        // Deletion runs first so that a download reusing an old file's name is not erased
        // afterwards; renaming needs no network, so it runs whether or not downloads happened.
        update(dir, updateMap);
      }
      // 更新包含日期天数已改变的文件
      updateLocalFileName(dir, updateFileNameMap);
    }
  }

  /**
   * @Title: delete
   * @Description: 删除文件
   * @param @param dir
   * @param @param deleteList
   * @return void
   * @throws
   */
  private void delete(File dir, List<String> deleteList) {
    if (dir != null) {
      for (String name : deleteList) {
        File f = new File(dir.getAbsolutePath() + File.separator + name);
        if (f.exists()) {
          try {
            f.delete();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * @Title: updateLocalFileName
   * @Description: 更新本地文件,更新开始日期跟显示天数有变化的,避免重新下载
   * @param @param dir
   * @param @param updateFileNameMap
   * @return void
   * @throws
   */
  private void updateLocalFileName(File dir, Map<String, String> updateFileNameMap) {
    if (dir != null) {
      for (Map.Entry<String, String> entry : updateFileNameMap.entrySet()) {
        File src = new File(dir + File.separator + entry.getKey());
        File dest = new File(dir + File.separator + entry.getValue());
        // Target names come from server data; a pair is skipped when either path resolves outside
        // the splash directory.
        if (!isInsideDir(dir, src) || !isInsideDir(dir, dest)) {
          continue;
        }
        src.renameTo(dest);
      }
    }
  }

  /**
   * @Title: update
   * @Description: 更新文件
   * @param @param dir
   * @param @param updateMap
   * @return void
   * @throws
   */
  private void update(File dir, Map<Integer, SplashBean> updateMap) {
    if (dir != null) {
      for (Map.Entry<Integer, SplashBean> item : updateMap.entrySet()) {
        // The name was built from server fields in splashSync, so isInsideDir checks it before
        // anything is written.
        String fileName = dir.getAbsolutePath() + File.separator + item.getValue().getFilename();
        String url = item.getValue().getDownload();
        try {
          File outfile = new File(fileName);
          if (!isInsideDir(dir, outfile)) {
            continue;
          }
          if (outfile.exists()) {
            outfile.delete();
            outfile.createNewFile();
          }

          FileOutputStream fos = new FileOutputStream(fileName);
          InputStream is = null;
          try {
            is = new URL(url).openStream();
            // Copies the stream in 4 KB chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[4096];
            int byteread = 0;
            while ((byteread = is.read(buffer)) != -1) {
              fos.write(buffer, 0, byteread);
            }
          } catch (Exception e) {
            e.printStackTrace();
            outfile.delete(); // 没有下载成功则删除该文件，保证应用存在的所有文件可用
          }
          fos.flush();
          fos.close();
          is.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  private boolean isInsideDir(File dir, File file) {
    try {
      String base = dir.getCanonicalPath();
      String path = file.getCanonicalPath();
      // Canonical paths resolve dot-dot segments and links. Requiring the trailing separator
      // rejects the directory itself and any sibling whose name merely starts with the same text.
      // A path that cannot be resolved counts as outside.
      return path.startsWith(base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }
}
