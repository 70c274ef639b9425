// Stand-in for the host platform's OpenAPI annotation @ApiModel (registration metadata of custom APIs).
package kd.bos.openapi.common.custom.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ApiModel {
}
