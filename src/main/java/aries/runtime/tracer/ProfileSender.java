package aries.runtime.tracer;

import aries.base.AgentSendPriority;
import aries.lang.profile.PiData;
import aries.runtime.RawDataSender;
import aries.runtime.recorder.dump.MessageCodec;
import aries.util.ImmutableByteArray;

public class ProfileSender {
	private ProfileSender() {
		// no-op
	}

	/**
	 * Encode a batch of profile data and hand it over for sending
	 * 
	 * @param profile Profile data
	 */
	public static void sendProfileData(PiData[] profile, ActiveObject tx) {

		ImmutableByteArray bytes = MessageCodec.encode(tx.txid, tx.serviceHash, profile);
		RawDataSender.send(AgentSendPriority.LOSABLE_LOW, 7, bytes);
	}

}
