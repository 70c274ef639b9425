// Stand-in for the host platform's operation validator: the host hands it the entity key, the data
// entities of the operation and the operation's options, calls validate() and collects the errors.
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;

public abstract class AbstractValidator {
    protected String entityKey;
    private ExtendedDataEntity[] dataEntities = new ExtendedDataEntity[0];
    private ValidateContext validateContext = new ValidateContext(OperateOption.create());
    private final List<String> errors = new ArrayList<>();

    /** The host's part before validate(): what is validated, and with which options. */
    public void initialize(String entityKey, ExtendedDataEntity[] dataEntities, OperateOption option) {
        this.entityKey = entityKey;
        this.dataEntities = dataEntities;
        this.validateContext = new ValidateContext(option);
    }

    public abstract void validate();

    public String getEntityKey() {
        return entityKey;
    }

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public OperateOption getOption() {
        return validateContext.getOption();
    }

    public ValidateContext getValidateContext() {
        return validateContext;
    }

    /** Records an error; the operation does not go on when there is one. */
    public void addErrorMessage(ExtendedDataEntity dataEntity, String message) {
        errors.add(message);
    }

    public List<String> getErrorMessages() {
        return errors;
    }
}
