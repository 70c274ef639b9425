// Stand-in for the host platform's base form plug-in.
package kd.bos.form.plugin;

public class AbstractFormPlugin implements IFormPlugin {
}
