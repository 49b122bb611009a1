package app.com.distributor_sml_etopup;

import app.com.distributor_sml_etopup.model.Member;

/**
 * Receives the Member whose active/inactive toggle was tapped in the member list.
 */
public interface MemberStatusListener {

    void onSelect(Member member);
}
