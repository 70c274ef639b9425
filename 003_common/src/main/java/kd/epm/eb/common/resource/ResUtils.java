package kd.epm.eb.common.resource;

import java.util.regex.Matcher;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

import org.jetbrains.annotations.NotNull;

public final class ResUtils {
	
	/**
	 * 资源转换处理
	 * @param description 描述
	 * @param resourceID 对应业务模块下的唯一ID
	 * @param systemType 对应业务模块
	 * @param args 参数可填写占位符
	 */
    public static String load(String description, String resourceID, String systemType, Object... args) {
        // Passes args through to the platform resource loader for placeholder filling.
        return ResManager.loadKDStringExt(description, resourceID, systemType, args);
    }

	/**
	 * Enum资源处理
	 * @param args
	 */
	public static String load(MultiLangEnumBridge langEnumBridge, Object[] args) {
		// A null enum bridge yields an empty string instead of a lookup.
		if (langEnumBridge == null) {
			return "";
		}
		return ResManager.loadKDString(langEnumBridge.getDescription(), langEnumBridge.getResourceID(), langEnumBridge.getSystemType(), args);
	}
	
	
	/**
	 * 占位符填写,变量按照顺序填写
	 * LocaleString填写到指定位置
	 * <p>
	 * 例如: loadLocale(lsIns, "我"); 假设lsIns值为 你是%1,今天天气不错,则最终结果为: 你是我,今天天气不错
	 * </p>
	 *
	 * @param localeString String格式模板，占位符使用%后加序号 如（%1）
	 * @param args         变量值
	 * @return LocaleString
	 */
	public static ILocaleString loadLocale(@NotNull ILocaleString localeString, Object... args) {
		// With no args the same instance is returned unchanged.
		if (args == null || args.length <= 0) {
			return localeString; // return asis
		}
		for (String lang : localeString.keySet()) {
			String text = localeString.getItem(lang); // 获取指定语种全文本
			// Replaces from the highest index down so "%1" never matches inside "%10" before "%10"
			// is filled.
			for (int i = args.length - 1; i >= 0; i--) { // 倒序
				// Only the first occurrence is replaced; quoteReplacement keeps any "$" or "\" in
				// an argument literal.
				text = text.replaceFirst("%" + (i + 1), Matcher.quoteReplacement(String.valueOf(args[i])));
			}
			// 为同一个实例，重新赋值
			localeString.setItem(lang, text);
		}
		return localeString;
	}
	
	/**
	 * 当使用单实例对象ILocalString进行语言资源转换时，有可能会改变原值
	 *
	 * @param localeString 待克隆的多语言数据
	 * @return 无引用的克隆的多语言对象
	 */
	public static ILocaleString clone(@NotNull ILocaleString localeString) {
		// Builds a separate LocaleString so later loadLocale calls do not overwrite the source's
		// texts.
		LocaleString string = new LocaleString();
		for (String lang : localeString.keySet()) {
			string.put(lang, localeString.getItem(lang));
		}
		return string;
	}

}
