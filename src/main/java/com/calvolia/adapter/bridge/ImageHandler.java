/*
 * Backs a script image object kept as one shared instance. pick starts an image pick through
 * AppContextHelper, and save copies a bundled "res:" asset or a resolved file into the camera
 * directory under its own file name. Id 500004 stores a callback together with a token from the
 * message processor. notifyImagePicked gets the current token and calls the callback only when it
 * is the same object and the app has not exited.
 */
package com.calvolia.adapter.bridge;

import com.script.engine.runtime.ScriptFunction;
import com.a.b.b.e;
import com.a.b.b.f;
import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.binary.AppContext;
import com.calvolia.bridge.FileHelper;
import com.calvolia.bridge.MscBridge;
import com.calvolia.display.DisplayConfig;
import com.calvolia.util.ObjectUtil;

import java.io.IOException;

public class ImageHandler extends e
{
  private static ImageHandler instance;
  public static final e descriptor;
  private ScriptFunction callback;
  private Object token;

  private ImageHandler()
  {
    super(descriptor);
  }

  public static ImageHandler getInstance()
  {
    // Created on the first call and reused after that.
    if (instance == null) {
      instance = new ImageHandler();
    }
    return instance;
  }

  @Override
  public void a(int id, f args, int base, int argCount)
  {
    String src = null;
    switch (id) {
    case 500001:
      args.a(base, AppContextHelper.pickImage(this));
      break;
    case 500002:
      String newPath = null;
      int result = 0;

      src = args.f(base + 2);
      if ((src != null) && (!src.equals(""))) {
        if (src.startsWith("res:")) {
          String assetPath = DisplayConfig.imagePath + ObjectUtil.split(src, ":")[1];
          // Keeps the text from the last '/' on, slash included; for example ".../icons/a.png"
          // gives "/a.png", so the copy lands at cameraDirectory + "/a.png".
          newPath = assetPath.substring(assetPath.lastIndexOf("/"), assetPath.length());
          if (AppContextHelper.copyAssetToFile(assetPath, AppContextHelper.cameraDirectory + newPath))
            result = 1;
          else {
            result = -1;
          }
        }
        else {
          String filePath = FileHelper.resolvePath(src);

          // Invalid paths and .gif files are refused with -1 before any copy is tried.
          if ((!ObjectUtil.isValidPath(filePath)) || (filePath.endsWith(".gif"))) {
            result = -1;
          } else {
            try {
              newPath = filePath.substring(filePath.lastIndexOf("/"), filePath.length());
              result = FileUtil.copyFile(filePath, AppContextHelper.cameraDirectory + newPath);
            } catch (IOException e) {
              e.printStackTrace();
              result = -1;
            }
          }
        }
      } else {
        result = -1;
      }

      // Only a result of exactly 1 reports true; -1, 0 or any other copy result reports false.
      if (result == 1)
        args.a(base, true);
      else {
        args.a(base, false);
      }
      break;
    case 500003:
      args.a(base, this.callback);
      break;
    case 500004:
      // The token is kept for the identity check in notifyImagePicked.
      this.token = MscBridge.processor.processSrc((byte)42, null, null, this, null);

      this.callback = ((ScriptFunction)args.e(base));
      break;
    default:
      super.a(id, args, base, argCount);
      break;
    }
  }

  public void notifyImagePicked(String path)
  {
    Object t = MscBridge.processor.processSrc((byte)42, null, null, this, null);

    // Compared by reference, so only the very object stored by id 500004 matches.
    if (t == this.token) {
      AppContext aCtx = AppContext.getInstance();
      boolean hasExited = aCtx.exited;
      if (!hasExited) {
        // Slots 0 and 1 both get the token, slot 2 the callback and slot 3 the picked path.
        f res = new f();
        res.a(0, this.token);
        res.a(1, this.token);
        res.a(2, this.callback);
        res.a(3, path);
        this.callback.call(res, 1, 1);
        AdapterLog.log("onPickImageFinished");
      }
    }
  }

  static
  {
    descriptor = new e(e.o_2).a("pick", 500001, 0).a("save", 500002, 1).a("onpick", 500003, -1);
  }
}
