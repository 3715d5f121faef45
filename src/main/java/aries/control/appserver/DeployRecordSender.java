/*
 * Lazily created singleton that marshals deploy events and resources with MessageCodec and hands
 * them to RawDataSender at ESSENTIAL_LOW priority.
 */
package aries.control.appserver;

import aries.base.AgentSendPriority;
import aries.base.config.ConfigCache;
import aries.lang.record.DeployEvent;
import aries.lang.record.DeployResource;
import aries.runtime.RawDataSender;
import aries.runtime.recorder.dump.MessageCodec;

public class DeployRecordSender {
    /**
     * Guarded by the synchronized getInstance, so concurrent first calls still create one
     * instance.
     */
    private static DeployRecordSender instance = null;

    public synchronized static DeployRecordSender getInstance() {
        if (instance == null) {
            instance = new DeployRecordSender();
        }
        return instance;
    }

    private DeployRecordSender() {
    }

    // data type 9 marks a deploy event
    public void sendEvent(DeployEvent event) {
        // The send result is discarded here, unlike in sendResource.
        RawDataSender.sendAndGetResult(
                AgentSendPriority.ESSENTIAL_LOW,
                9,
                MessageCodec.eventMarshaller.marshall(event));
    }

    // data type 10 marks a deploy resource
    public boolean sendResource(DeployResource resource) {
        // Resources go out only while the enable_deploy_resource_trace setting is on; otherwise
        // false is returned before anything is marshalled.
        if (!ConfigCache.getBoolean("enable_deploy_resource_trace")) {
            return false;
        }
        return RawDataSender.sendAndGetResult(
                AgentSendPriority.ESSENTIAL_LOW,
                10,
                MessageCodec.resourceMarshaller.marshall(resource));
    }
}
