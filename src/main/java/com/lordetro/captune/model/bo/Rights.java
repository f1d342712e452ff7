package com.lordetro.captune.model.bo;

import java.util.List;

/*
 * Implemented by items that provide the rights options they can perform.
 */
public interface Rights {
    /**
     * Elements may come from different RightsOptions enums, so compare options with equals.
     */
    List<RightsOptions> getRights();
}
