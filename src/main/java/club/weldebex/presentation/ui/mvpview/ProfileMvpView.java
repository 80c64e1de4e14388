/*
 * Mosby view contract for the profile screen: user info or its Throwable, and the bound-card list
 * or its Throwable.
 */
package club.weldebex.presentation.ui.mvpview;

import club.weldebex.rest.entity.BindingsCardsEntity;
import club.weldebex.rest.entity.UserInfoEntry2;

import com.hannesdorfmann.mosby3.mvp.MvpView;

public interface ProfileMvpView extends MvpView {

    void onUserInfoSuccess(UserInfoEntry2 userInfo);
    void onUserInfoError(Throwable throwable);

    void updateListCard(BindingsCardsEntity bindingsCardsEntity);
    void errorListCard(Throwable throwable);

}
