/*
 * Converts between spreadsheet JSON and Excel workbook bytes through the Workbook class. A static
 * initializer loads encrypted license strings from a classpath resource, decrypts them, and
 * applies the dev key before any conversion runs. The zipped entry points take Base64 text of GZIP
 * data, unpack it, and pass it to transJson2Excel or transExcel2Json. transJson2Excel removes row
 * filters and inlines shared styles before loading the JSON into a workbook.
 */
package kd.epm.eb.ebSpread.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.grapecity.documents.excel.Workbook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.util.StringUtils;
import kd.epm.eb.common.utils.EncryptUtils;
import kd.epm.eb.spread.utils.SpreadDisposeUtils;

import org.apache.commons.io.IOUtils;

public class SpreadUtils {
	public final static String ISO_8859_1 = "ISO-8859-1";

	/**
	 * Decrypted keys; each stays null when the resource or its entry is missing.
	 */
	private static String dev_license;
	private static String deploy_license;

	static{
		// initLicense has to run first, because SetLicenseKey reads the fields it fills.
		initLicense();
		// 设置许可编号
		SetLicenseKey(true);
	}

	/**
	 * A missing resource leaves both keys null without error, while a read failure becomes a
	 * KDException; the text is read with the platform default charset.
	 */
	private static void initLicense() {
		try (InputStream is = SpreadUtils.class.getClassLoader().getResourceAsStream("spread/common/license.json")) {
			if (is != null) {
				String str = IOUtils.toString(is);
				JSONObject jsonObject = JSONObject.parseObject(str);
				String dev = jsonObject.getString("dev");
				String deploy = jsonObject.getString("deploy");
				if (StringUtils.isNotEmpty(dev)) {
					dev_license = EncryptUtils.aesDecrypt(dev);
				}
				if(StringUtils.isNotEmpty(deploy)) {
					deploy_license = EncryptUtils.aesDecrypt(deploy);
				}
			}
		} catch (IOException e) {
			throw new KDException(e, BosErrorCode.systemError);
		}
	}

	/**
	 * Leaves Workbook in its evaluation mode when the chosen license was absent from the resource.
	 */
	public static void SetLicenseKey(boolean isDev){
		String license = isDev ? dev_license : deploy_license;
		if(license != null) {
			Workbook.SetLicenseKey(license);
		}
	}


	public static  byte[] transZippedJson2Excel(String zippedJson) {
		try {
			// ISO-8859-1 maps each char to one byte, so ASCII Base64 text converts byte for byte;
			// the unpacked JSON is decoded with the platform default charset.
			byte[] bs = zippedJson.getBytes(ISO_8859_1);
			byte[] uncompressedData = GZIPUtils.uncompress(Base64.getDecoder().decode(bs));
			String ssjson = new String(uncompressedData);
			return transJson2Excel(ssjson);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	public static  byte[] transJson2Excel(String ssjson) {
		// Parsing into a LinkedHashMap with OrderedField keeps key order, and the string is
		// rebuilt only when removeRowFilter reports a change.
		Map<String, Object> sps = JSON.parseObject(ssjson, LinkedHashMap.class,
				com.alibaba.fastjson.parser.Feature.OrderedField);
		if (SpreadDisposeUtils.removeRowFilter(sps)){
			JSONObject result =new JSONObject(true);
			result.putAll(sps);
			ssjson = result.toJSONString();
		}
		// Style inlining runs only when the top level has a "styles" map.
		if(sps.containsKey("styles") ){
			ssjson=trans2CompletelyJson(sps,ssjson);
		}
		Workbook workbook = new Workbook();
		workbook.fromJson(ssjson);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		workbook.save(os);
		return os.toByteArray();
	}


	/**
	 * Inlines shared styles: each {"v":x,"s":key} or {"s":key} cell becomes
	 * {"value":x,"style":{...}} with the style looked up in "styles"; a {"v":x} cell becomes {"value":x}.
	 */
	private static String trans2CompletelyJson(Map<String, Object> sps, String ssjson) {
		JSONObject stylesObj = (JSONObject) sps.get("styles");
		JSONObject spreadObj = (JSONObject) sps.get("spread");
		// The value is read as JSON strings and text without braces, so a match cannot run from a
		// cell without a style into the next cell.
		Pattern p = Pattern.compile("\\{(?:\"v\":((?:\"(?:[^\"\\\\]|\\\\.)*\"|[^{}\"])*?),)??\"s\":(.*?)\\}");
		StringBuffer sf = new StringBuffer();
		Matcher m = p.matcher(ssjson.substring(10,ssjson.indexOf(",\"styles")));
		while(m.find()){
			String styleString="";
			String valueVal = m.group(1);
			String styleVal = m.group(2);
			if(styleVal!=null) {
				 // quoteReplacement stops "$" and "\" inside the style JSON from being read as
				 // group references by appendReplacement.
				 styleString = Matcher.quoteReplacement(stylesObj.getString(styleVal));
			}
			// A missing or blank value gives a cell that carries only the looked-up style.
			if (valueVal == null || valueVal.trim().equals("")) {
				m.appendReplacement(sf, "{\"style\":" + styleString + "}");
				continue;
			}else{
				m.appendReplacement(sf, "{\"value\":$1,\"style\":" + styleString + "}");
			}
		}
		m.appendTail(sf);
		// Cells that have a value but no style never match the pattern, so this last replace
		// renames their "v" key.
		return sf.toString().replace("{\"v\":", "{\"value\":");
	}


	public static String transZippedBase64StringExcel2Json(String zippedBase64String) {
		byte[] bs=new byte[0];
		try {
			bs = zippedBase64String.getBytes(ISO_8859_1);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// Reverses transZippedJson2Excel: the ISO-8859-1 bytes are Base64-decoded, un-GZIPped, and
		// read as an Excel file.
		byte[] uncompressedData = GZIPUtils.uncompress(Base64.getDecoder().decode(bs));

		return transExcel2Json(uncompressedData);
	}

	/**
	 * The input stream is closed once the workbook has loaded it, and the result is whatever
	 * Workbook.toJson produces.
	 */
	public static  String transExcel2Json(byte[] data) {
		ByteArrayInputStream is = new ByteArrayInputStream(data);
		Workbook workbook = new Workbook();
		workbook.open(is);
		try {
			is.close();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return workbook.toJson();
	}

	/**
	 * Loads spreadsheet JSON from the stream and returns the workbook saved as bytes; the caller
	 * keeps ownership of inStream.
	 */
	public static byte[] fromJson(InputStream inStream){
		Workbook workbook = new Workbook();
		workbook.fromJson(inStream);
		ByteArrayOutputStream os = null;
        try {
            os = new ByteArrayOutputStream();
            workbook.save(os);
            return os.toByteArray();
        } finally {
            try {
                if (os != null) os.close();
            } catch (IOException ignored){}
        }
	}

	/**
	 * Applies the dev key; class loading has already done the same through the static initializer.
	 */
	public static void main(String[] args) {
		SpreadUtils.SetLicenseKey(true);
	}
}
