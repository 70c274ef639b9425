// Stand-in for the host platform's page cache of a form: the type only (the callers hand null).
package kd.bos.form;

public interface IPageCache {
}
