package kd.epm.eb.common.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;

/**
 * Decryption of protected settings. This installation holds no decryption key, so nothing is
 * decrypted.
 */
public class EncryptUtils {

    public static String aesDecrypt(String text) {
        // Every call fails with a business error, whatever the text.
        throw new KDBizException(ResManager.loadKDString("没有可用的解密密钥。", "EncryptUtils_0", "epm-eb-common"));
    }
}
