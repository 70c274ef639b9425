/*
 * Declares the member-matching contract for float paste, plus a factory that picks the
 * implementation from the plugins configured on the eb_fixreportpaste_control form and otherwise
 * uses FloatPasteControl.
 */
package kd.epm.eb.spread.command.floatpaste;

import java.util.List;
import java.util.Set;

import kd.bos.entity.plugin.Plugin;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.epm.eb.common.cache.impl.Member;

import org.apache.commons.lang3.tuple.Triple;

public interface IFloatPasteControl {

    static IFloatPasteControl getControl(){
        FormConfig formConfig = FormMetadataCache.getFormConfig("eb_fixreportpaste_control");
        List<Plugin> plugins = formConfig.getPlugins();
        IFloatPasteControl control = null;
        // The first enabled plugin whose class loads, implements this interface and builds through
        // its no-arg constructor wins; the default class is skipped here so that a configured
        // custom class takes precedence.
        out : for (Plugin p : plugins) {
            if(    !p.isEnabled()
                ||  FloatPasteControl.class.getName().equals(p.getClassName())){
                continue ;
            }

            try {
                Class<?> clazz = Class.forName(p.getClassName());
                if (!IFloatPasteControl.class.isAssignableFrom(clazz)) {
                    continue;
                }
                control = (IFloatPasteControl) clazz.newInstance();
            } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
                continue;
            }
            break out;
        }

        if(control == null){
            control = new FloatPasteControl();
        }
        return control;

    }

    void setFormView(IFormView formView);

    Triple<Boolean, Member, Member> getMatchMember(Set<Member> memberSet);
}
