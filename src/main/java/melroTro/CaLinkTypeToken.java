package melroTro;

import com.pelvilor.manythingviewer.Classes.iot.model.CaLink;

import api.CaLinkEnvelope;
import reflection.GenericTypeHolder;

class CaLinkTypeToken extends GenericTypeHolder<CaLinkEnvelope<CaLink>> {
    public CaLinkTypeToken() {
    }
}
