// Stand-in for the host platform's data model of a form.
package kd.bos.entity.datamodel;

public interface IDataModel {
}
