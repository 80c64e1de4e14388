/*
 * Fills and animates the car details panel. The constructor inflates its layout through the base
 * class, wires the rent, rent-for-day and close buttons, and hides the tariff table. Either
 * setCarInfo rewrites the model name, car image, parking hint, tariff rows, distance and fuel for
 * one car, and stores its ID for the rent callbacks. Unlike the base class, show and hide only
 * start animations. The callbacks change visibility, and removal from the container and the closed
 * notification happen when the hide animation ends. The container must be set before show.
 */
package club.weldebex.ui.displays.impl;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import club.weldebex.R;
import club.weldebex.application.WeldebexApplication;
import club.weldebex.map.user.impl.FusedMovementsHandler;
import club.weldebex.rest.entity.CarInfoEntry;
import club.weldebex.rest.entity.tarifs.TarifEntry;
import club.weldebex.ui.displays.ICarInfoDisplay;
import club.weldebex.ui.displays.base.ADisplayWithContainer;
import club.weldebex.utils.WeldebexFontsManager;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CarInfoDisplay extends ADisplayWithContainer implements ICarInfoDisplay, View.OnClickListener,
  Animation.AnimationListener {

  private static final Logger log = LoggerFactory.getLogger(CarInfoDisplay.class);
  /**
   * Up to two fraction digits with no trailing zeros, so 1.534 prints as "1.53" and 2.0 prints as
   * "2".
   */
  private static final NumberFormat CAR_DISTANCE_FORMATTER = new DecimalFormat("#.##");

  private TextView carModelAndBrandTxt;
  private TextView distanceToCarTxt;
  private ImageView gasImg;
  private TextView gasStatusTxt;
  private ImageView parkingIcon;
  private ImageView carImage;
  private TextView textWarning;
  private TextView costParking;
  private TextView costRent;
  private TextView costRent2;
  private TableLayout tableTarif;
  private Animation showAnimation;
  private Animation hideAnimation;

  /**
   * ID of the car last passed to setCarInfo, sent back with either rent click.
   */
  private int carID;
  private InteractionListener interactionListener;

  /**
   * Compared with the gas value, which is displayed with the litre label.
   */
  private final static int CRITICAL_FUEL_LEVEL = 3;

  public CarInfoDisplay(Context context) {
    super(context, R.layout.template_car_info_display);

    View closeBtn = rootView.findViewById(R.id.car_info_display_img_close);
    carModelAndBrandTxt = rootView.findViewById(R.id.car_info_display_txt_car_model_and_brand);
    distanceToCarTxt = rootView.findViewById(R.id.car_info_display_txt_distance_to_car);
    gasImg = rootView.findViewById(R.id.car_info_display_img_gas);
    gasStatusTxt = rootView.findViewById(R.id.car_info_display_txt_gas_status);
    ImageView rentBtn = rootView.findViewById(R.id.car_info_display_btn_rent);
    ImageView rentForDayBtn = rootView.findViewById(R.id.car_info_display_btn_rent_for_day);
    parkingIcon = rootView.findViewById(R.id.imageParking);
    carImage = rootView.findViewById(R.id.car_image_id);
    textWarning = rootView.findViewById(R.id.textParkingWarning);
    costParking = rootView.findViewById(R.id.costParking);
    costRent = rootView.findViewById(R.id.costRent);
    costRent2 = rootView.findViewById(R.id.costRent2);
    tableTarif = rootView.findViewById(R.id.tableTarifs);
    // makeTariffDetails shows the table for a car with a tariff and hides it for one without.
    tableTarif.setVisibility(View.GONE);

    WeldebexFontsManager.setFont(carModelAndBrandTxt, WeldebexFontsManager.Fonts.ROBOTO_MEDIUM);

    showAnimation = AnimationUtils.loadAnimation(context, R.anim.show_display_car_info);
    hideAnimation = AnimationUtils.loadAnimation(context, R.anim.hide_display_car_info);

    showAnimation.setAnimationListener(this);
    hideAnimation.setAnimationListener(this);

    rentBtn.setOnClickListener(this);
    rentForDayBtn.setOnClickListener(this);
    closeBtn.setOnClickListener(this);
  }

  /**
   * distanceTo is divided by 1000 and shown with the km label, so 1534 shows as "1.53". A negative
   * value shows dashes instead.
   */
  public void setCarInfo(int carID,String carModel,String carBrand,double distanceTo, boolean washerStatus, int gas) {
    this.carID = carID;
    /* strips the "new"/"old" suffix from the model and picks the car image and parking hint */
    carModel = getTunedModel(carModel);
    // The tariff is looked up by the stripped model, so "Granta new" is looked up as "Granta".
    makeTariffDetails(carModel);
    carModelAndBrandTxt.setText(carBrand+" "+carModel);
    String km = context.getString(R.string.carinfo_km);
    String litre = context.getString(R.string.carinfo_litre);
    String isWord = context.getString(R.string.carinfo_is);
    String lowLevelWord = context.getString(R.string.carinfo_low_level);
    if (distanceTo < 0) {
      distanceToCarTxt.setText("--- "+km);
    } else {
      distanceToCarTxt.setText(CAR_DISTANCE_FORMATTER.format(distanceTo/1000)+" "+km);
    }
    gasStatusTxt.setText(gas + " "+litre);
    // A gas value of 2 gets the low-fuel icon and critical color. A value of 3 gets the normal
    // icon and primary color.
    if (gas < CRITICAL_FUEL_LEVEL) {
      gasImg.setImageResource(R.drawable.fuel_low);
      gasStatusTxt.setTextColor(context.getResources().getColor(R.color.critical));
    }else {
      gasImg.setImageResource(R.drawable.fuel);
      gasStatusTxt.setTextColor(context.getResources().getColor(R.color.colorPrimary));
    }
  }

  /**
   * Matches exact, case-sensitive strings, and a null model throws NullPointerException from the
   * switch. Each branch shows exactly one of parkingIcon and textWarning. Any unlisted model gets
   * the green image and the parking warning.
   */
  private String getTunedModel(String carModel) {
    switch (carModel){
      case "Solaris new":
        carModel=carModel.replace(" new", "");
        carImage.setImageResource(R.drawable.car_orange);
        parkingIcon.setVisibility(View.VISIBLE);
        textWarning.setVisibility(View.GONE);
        break;
      case "Granta new":
        carModel=carModel.replace(" new", "");
        carImage.setImageResource(R.drawable.car_granta_orange);
        parkingIcon.setVisibility(View.VISIBLE);
        textWarning.setVisibility(View.GONE);
        break;
      case "Granta":
        carImage.setImageResource(R.drawable.car_granta);
        parkingIcon.setVisibility(View.GONE);
        textWarning.setVisibility(View.VISIBLE);
        break;
      case "R2":
        carImage.setImageResource(R.drawable.car_smart);
        parkingIcon.setVisibility(View.VISIBLE);
        textWarning.setVisibility(View.GONE);
        break;
      case "R2 old":
        carModel=carModel.replace(" old", "");
        carImage.setImageResource(R.drawable.car_smart_green);
        parkingIcon.setVisibility(View.GONE);
        textWarning.setVisibility(View.VISIBLE);
        break;
      default:
        carImage.setImageResource(R.drawable.car_green);
        parkingIcon.setVisibility(View.GONE);
        textWarning.setVisibility(View.VISIBLE);
        break;
    }
    return carModel;
  }

  private void makeTariffDetails(String carModel) {
    // If no tariff is found, the table is hidden, so rows from a previously shown car do not stay
    // visible.
    TarifEntry tarifByModel=WeldebexApplication.getInstance().getTarifByModel(carModel);
    if (tarifByModel!=null){
      Locale locale=Locale.getDefault();
      String formatMinutes=context.getString(R.string.formatMinutes);
      String formatDays=context.getString(R.string.formatDays);
      // Each price is formatted with the device locale and the minutes or days format string from
      // resources.
      costParking.setText(String.format(locale, formatMinutes, tarifByModel.getParkingMinutes()));
      costRent.setText(String.format(locale, formatMinutes, tarifByModel.getRentMinutes()));
      costRent2.setText(String.format(locale, formatDays, tarifByModel.getRentDays()));
      tableTarif.setVisibility(View.VISIBLE);
    } else {
      tableTarif.setVisibility(View.GONE);
    }
  }

  public void setInteractionListener(InteractionListener listener){
    interactionListener = listener;
  }

  @Override
  public void show() {
    if (!isVisible()){
      if (container != null) {
        // addView throws IllegalStateException for a view that already has a parent. Removing the
        // view first covers a repeat show before the show animation starts, while the view is
        // still attached but INVISIBLE.
        container.removeView(rootView);
        container.addView(rootView);
        // INVISIBLE keeps isVisible false until onAnimationStart sets VISIBLE.
        rootView.setVisibility(View.INVISIBLE);
        showAnimation.reset();
        rootView.startAnimation(showAnimation);
      }
    }
  }

  @Override
  public void hide() {
    // Visibility, removal and the closed callback all wait for onAnimationEnd. A hide before the
    // show animation starts is ignored, because the view is still INVISIBLE.
    if (isVisible()) {
      if (container != null) {
        hideAnimation.reset();
        rootView.startAnimation(hideAnimation);
      }
    }
  }

  @Override
  public void onClick(View view) {
    // Rent clicks are ignored until a listener is set. Close only starts the hide animation, and
    // the closed listener fires when it ends.
    switch (view.getId()){
      case R.id.car_info_display_btn_rent:
        if (interactionListener != null){
          rentByMonth();
        }
        break;

      case R.id.car_info_display_btn_rent_for_day:
        if (interactionListener != null){
          rentByDay();
        }
        break;
      case R.id.car_info_display_img_close:
        hide();
        break;
    }
  }

  private void rentByDay() {
    interactionListener.onCarInfoDialogRentCarForDayBtnClicked(carID);
  }

  /**
   * Start rent by month
   */
  private void rentByMonth() {
    interactionListener.onCarInfoDialogRentCarBtnClicked(carID);
  }

  @Override
  public void onAnimationStart(Animation animation) {
    if (animation == showAnimation) {
      rootView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // container is read here, not captured, so it must still be set when the hide animation ends.
    if (animation == hideAnimation) {
      rootView.setVisibility(View.GONE);
      container.removeView(rootView);
      if (onDisplayClosedListener != null) onDisplayClosedListener.onDisplayClosed(this);
    }
  }

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  public void setCarInfo(CarInfoEntry carInfo, FusedMovementsHandler movementsHandler) {
    // Any non-zero washer state counts as on. The distance comes from the movement handler for the
    // car's location, so both arguments must be non-null.
    setCarInfo(carInfo.getId(),carInfo.getModel(), carInfo.getBrand(),
      movementsHandler.getDistanceTo(carInfo.getLocation()), carInfo.getWasherState() != 0, carInfo.getGas());
  }
}
