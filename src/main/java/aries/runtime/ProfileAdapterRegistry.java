/*
 * A singleton that passes each adapter interface name, paired with its adapter_* configuration
 * value, to ProfileAdapter.setAdapter. AgentConfigLoader.load calls registerAdapters as its last
 * step, so the adapters are set again on each load.
 */
package aries.runtime;

import aries.base.config.ConfigCache;
import aries.base.profile.IAdapterCustomMethod;
import aries.runtime.tracer.adapter.ProfileAdapter;

public class ProfileAdapterRegistry {
    private final static ProfileAdapterRegistry INSTANCE = new ProfileAdapterRegistry();

    private ProfileAdapterRegistry(){

    }

    public static ProfileAdapterRegistry getInstance(){
        return INSTANCE;
    }

    /**
     * Sets eight interface and key pairs; each value is passed on as read from ConfigCache.
     */
    public void registerAdapters(){
        ProfileAdapter.setAdapter(IAdapterHttpService.class.getName(), ConfigCache.getValue("adapter_http_service"));
        ProfileAdapter.setAdapter(IAdapterService.class.getName(), ConfigCache.getValue("adapter_service"));
        ProfileAdapter.setAdapter(IAdapterServiceName.class.getName(), ConfigCache.getValue("adapter_service_name"));
        ProfileAdapter.setAdapter(IAdapterMethod.class.getName(), ConfigCache.getValue("adapter_method"));
        ProfileAdapter.setAdapter(IAdapterExternalCall.class.getName(), ConfigCache.getValue("adapter_externalcall"));
        ProfileAdapter.setAdapter(IAdapterGuid.class.getName(), ConfigCache.getValue("adapter_guid"));
        ProfileAdapter.setAdapter(IAdapterUser.class.getName(), ConfigCache.getValue("adapter_user"));
        ProfileAdapter.setAdapter(IAdapterCustomMethod.class.getName(), ConfigCache.getValue("adapter_custom_method"));
    }
}
