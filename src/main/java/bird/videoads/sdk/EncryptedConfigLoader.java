/*
 * Reads a DES-encrypted asset named after the package plus "_adjust" and decrypts it line by line
 * into key-value pairs kept in the static configMap. The constructor derives the key from the
 * package name and prepares the ciphers that loadConfig then uses, and loadConfigAsync runs the
 * same load on TaskExecutor. configMap is replaced only after a full successful read, so a missing
 * asset or a failed read leaves any earlier map in place.
 */
package bird.videoads.sdk;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Key;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class EncryptedConfigLoader {

  private Context context;
  private String configAssetName;//配置文件名称
  /**
   * Stays null until the first successful loadConfig and is shared across all instances.
   */
  public static Map<String, String> configMap; //配置信息
  private Key key;
  private Cipher encryptor;
  private Cipher decryptor;

  public EncryptedConfigLoader(Context context) {
    this.context = context;
    deriveKey(context.getPackageName());
    this.configAssetName = context.getPackageName() + "_adjust";
    try {
      initCiphers();
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * @Description 使用包名生成密钥
   */
  private void deriveKey(String keyData) {
    // Takes the first eight bytes of the package name in the platform default charset, because DES
    // uses an 8-byte key; a shorter name leaves the remaining bytes zero, and a longer one is cut
    // off.
    byte[] keyBytes = keyData.getBytes(); // 获取此字符串的字节数组
    byte[] appKey = new byte[8];
    for (int i = 0; i < appKey.length && i < keyBytes.length; i++) {
      appKey[i] = keyBytes[i];
    }
    key = new SecretKeySpec(appKey, "DES"); // 根据原始密钥的字节数组创建DES密钥
  }

  /**
   * @Description 初始化加密解密
   */
  private void initCiphers() {
    try {
      encryptor = Cipher.getInstance("DES"); // 创建一个DES/ECB/PKCS5 Cipher
      encryptor.init(Cipher.ENCRYPT_MODE, key); // 配置加密Cipher,应用给定的密钥和算法参数
      decryptor = Cipher.getInstance("DES"); // 创建一个DES/ECB/PKCS5 Cipher
      decryptor.init(Cipher.DECRYPT_MODE, key); // 配置解密Cipher
    } catch (Exception ex) {
    }
  }

  public void loadConfig(){
    Map<String, String> map = new HashMap<>();
    InputStream assetIn = null;
    CipherInputStream cipherIn = null;
    BufferedReader buffreader =null;
    try {
      // 判断配置文件是否存在
      String[] dirs = context.getAssets().list("");
      // The name must match the asset root listing exactly, so the file is only opened when it is
      // listed.
      boolean isContain = false;
      for (String name : dirs) {
        if (name.equals(configAssetName)) {isContain = true; }
      }

      if (isContain) {
        // 打开加密配置文件并逐行解密读取
        assetIn = context.getAssets().open(configAssetName);
        cipherIn = new CipherInputStream(assetIn, decryptor);
        buffreader = new BufferedReader(new InputStreamReader(cipherIn));
        String line = null;
        while ((line = buffreader.readLine()) != null) {
          System.out.println(line);
          //按逗号分割为键和值
          String[] datas = line.split(",");
          // Each line must hold exactly one comma, so "a,b" stores a to b, while "a,b,c" or a line
          // with no comma is skipped; a repeated key keeps its last value.
          if (datas.length == 2) {
            String key = datas[0];
            String value = datas[1];
            map.put(key, value);
          }
        }
        // The map is assigned only after every line has been read, so a read that fails partway
        // through never replaces the previous configMap.
        configMap = map;
        Logger.d("des_decrypt success");
      } else {
        Logger.d("des_decrypt file is not exist!");
      }
    } catch (Exception e) {
      Logger.d("des_decrypt fail");
      Logger.e(e);
    } finally {
      // Each stream that was opened is closed, and errors during closing are ignored.
      try {
        if(buffreader !=null)
          buffreader.close();
        if(cipherIn !=null)
          cipherIn.close();
        if(assetIn !=null)
          assetIn.close();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Runs loadConfig on TaskExecutor so asset reading and decryption stay off the caller's thread;
   * configMap keeps its previous value until that task completes.
   */
  public void loadConfigAsync(){
    TaskExecutor.execute(new Runnable() {
      @Override
      public void run() {
        loadConfig();
      }
    });
  }

}
