/*
 * Maps a withdrawal type code to per-method display data: icon and string resource ids, tip text,
 * whether a user profile qualifies, and a dialog that sends the user to EditActivity to bind an
 * account. Each static method gets a fresh RewardBase subclass from resolve and delegates to it,
 * so no state is shared between calls. Codes 1 to 6 select PayPal, Amazon, Google Play, iTunes,
 * Facebook and Rixty. Any other code falls back to PayPal.
 */
package com.dratazo.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.moneyreward.fun.R;
import com.dratazo.cashreward.EditActivity;
import com.dratazo.cashreward.CommonDialog;
import com.dratazo.model.UserProfile;

public class RewardResolver
{
    /**
     * Get reward page reward method icon
     */
    public static int getDetailIcon(int type)
    {
        // Returns a drawable resource id, not an image, so callers still have to load it.
        return resolve(type).getDetailIcon();
    }

    /**
     * Get reward method title
     */
    public static int getTitle(int type)
    {
        return resolve(type).getTitle();
    }

    /**
     * Determine whether the reward method is available according to the binding account
     */
    public static boolean isEligible(int type, UserProfile profile)
    {
        // For code 1 and any unknown code, this reads profile.paypalId, so the profile must be
        // non-null. The other codes return true without touching it.
        return resolve(type).isEligible(profile);
    }

    /**
     * Prompt to bind account
     */
    public static void promptEdit(Context context, int type)
    {
        // context must be an Activity, because the dialog's positive button casts it to start
        // EditActivity for a result.
        resolve(type).promptEdit(context);
    }

    public static int getCardIcon(int type)
    {
        return resolve(type).getCardIcon();
    }

    /**
     * Get the reward tip text
     */
    public static int getTipText(int type)
    {
        return resolve(type).getTipText();
    }

    /**
     * Builds a new instance on each call. Unknown codes such as 0 or 7 get PaypalReward, so they
     * inherit PayPal's eligibility rule and edit type.
     */
    private static RewardBase resolve(int type)
    {
        if (type == 1)
        {
            return new PaypalReward();
        }
        else if (type == 2)
        {
            return new AmazonReward();
        }
        else if (type == 3)
        {
            return new GooglePlayReward();
        }
        else if (type == 4)
        {
            return new ItunesReward();
        }
        else if (type == 6)
        {
            return new RixtyReward();
        }
        else if (type == 5)
        {
            return new FacebookReward();
        }

        return new PaypalReward();
    }


    /**
     * Resource ids that every reward kind must supply itself, while the remaining behavior has
     * defaults in RewardBase.
     */
    interface Reward
    {
        int getDetailIcon();

        int getCardIcon();

        int getTitle();

    }

    /**
     * Default behavior: the no_email message, edit type 2, always eligible and the generic tip
     * text. Subclasses override only what differs.
     */
    abstract static class RewardBase implements Reward
    {
        public int getNoEmailText()
        {
            return R.string.no_email;
        }

        /**
         * Sent to EditActivity as extra_edit_type to choose which account field to edit.
         * PaypalReward changes it to 6.
         */
        public int getEditType()
        {
            return 2;
        }

        /**
         * Determine whether the reward method is available according to the binding account
         *
         * @return true
         */
        public boolean isEligible(UserProfile profile)
        {
            return true;
        }

        /**
         * Get the reward tip text
         */
        public int getTipText()
        {
            return R.string.reward_tip_other;
        }

        /**
         * Shows the dialog, then attaches the positive listener. A tap starts EditActivity with
         * request code 1, so the result goes to the calling Activity's onActivityResult.
         */
        public void promptEdit(final Context context)
        {
            String message = context.getString(getNoEmailText());
            CommonDialog dg = new CommonDialog(context);
            dg.setMessage(message);
            dg.show();
            dg.setPositiveListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, EditActivity.class);
                    // getEditType is called when the button is tapped, so a subclass override such
                    // as PaypalReward's 6 applies.
                    intent.putExtra("extra_edit_type", getEditType());
                    ((Activity) context).startActivityForResult(intent, 1);
                }
            });
        }
    }


    /**
     * Uses every RewardBase default, so it is always eligible, shows the generic tip and edits
     * with type 2.
     */
    static class FacebookReward extends RewardBase
    {
        @Override
        public int getDetailIcon()
        {
            return R.mipmap.ic_detail_facebook;
        }

        @Override
        public int getCardIcon()
        {
            return R.mipmap.ic_facebook;
        }

        @Override
        public int getTitle()
        {
            return R.string.facebook_reward;
        }
    }

    /**
     * Like FacebookReward, it relies on all RewardBase defaults apart from its own icons and
     * title.
     */
    static class RixtyReward extends RewardBase
    {
        @Override
        public int getDetailIcon()
        {
            return R.mipmap.ic_detail_rixty;
        }

        @Override
        public int getCardIcon()
        {
            return R.mipmap.card_rixty;
        }

        @Override
        public int getTitle()
        {
            return R.string.rixty_reward;
        }
    }

    static class ItunesReward extends RewardBase
    {
        @Override
        public int getDetailIcon()
        {
            return R.mipmap.ic_detail_itunes;
        }

        @Override
        public int getCardIcon()
        {
            return R.mipmap.card_itunes;
        }

        @Override
        public int getTitle()
        {
            return R.string.itunes_reward;
        }

        // Cash Card Exchange Don't verify anything
        @Override
        public boolean isEligible(UserProfile profile)
        {
            return true;
        }
    }

    static class GooglePlayReward extends RewardBase
    {
        @Override
        public int getDetailIcon()
        {
            return R.mipmap.ic_detail_googleplay;
        }

        @Override
        public int getCardIcon()
        {
            return R.mipmap.card_googleplay;
        }

        @Override
        public int getTitle()
        {
            return R.string.google_reward;
        }

        // Cash Card Exchange Don't verify anything
        @Override
        public boolean isEligible(UserProfile profile)
        {
            return true;
        }
    }

    static class AmazonReward extends RewardBase
    {
        @Override
        public int getDetailIcon()
        {
            return R.mipmap.ic_detail_amazon;
        }

        @Override
        public int getCardIcon()
        {
            return R.mipmap.card_amazon;
        }

        @Override
        public int getTitle()
        {
            return R.string.amazon_reward;
        }

        // Cash card does not verify anything
        @Override
        public boolean isEligible(UserProfile profile)
        {
            return true;
        }
    }

    /**
     * The only reward kind with its own tip text, eligibility rule and edit type, and also the
     * fallback for unknown codes.
     */
    static class PaypalReward extends RewardBase
    {

        @Override
        public int getDetailIcon()
        {
            return R.mipmap.ic_detail_paypal;
        }

        @Override
        public int getCardIcon()
        {
            return R.mipmap.crad_paypal;
        }

        @Override
        public int getTipText()
        {
            return R.string.reward_tip_paypal;
        }

        @Override
        public int getTitle()
        {
            return R.string.paypal_reward;
        }

        @Override
        public boolean isEligible(UserProfile profile)
        {
            // Eligible only when paypalId is neither null nor empty, and profile itself must be
            // non-null.
            return !TextUtils.isEmpty(profile.paypalId);
        }

        @Override
        public int getEditType() {
            // Edit type 6 makes EditActivity open for the PayPal account instead of the default
            // type 2.
            return 6;
        }
    }

}
