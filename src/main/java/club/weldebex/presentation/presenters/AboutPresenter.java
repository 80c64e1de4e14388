/*
 * Fetches agreement text from RestService, strips its HTML tags, then reads a JSON asset on the io
 * scheduler and turns it into a header list plus a map from each header to its child lines. The
 * two stages run in order: the asset is read only after the agreement text arrives, because one
 * entry's child is that text. Results reach the view on the main thread through onSuccessFinal. A
 * failure in either stage goes to onFailed and view.onError. Both subscriptions sit in one
 * CompositeDisposable that destroy disposes.
 */
package club.weldebex.presentation.presenters;

import androidx.annotation.NonNull;
import androidx.core.util.Pair;

import club.weldebex.application.WeldebexApplication;
import club.weldebex.presentation.ui.mvpview.AboutMvpView;
import club.weldebex.rest.RestService;
import club.weldebex.utils.FileUtils;

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AboutPresenter extends MvpBasePresenter<AboutMvpView> {

    private static final Logger log = LoggerFactory.getLogger(AboutPresenter.class);

    /**
     * Holds both stage subscriptions; once destroy disposes it, a subscription added later is
     * disposed at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final RestService restService = new RestService();

    @Override
    public void destroy() {

        super.destroy();

        disposables.dispose();
    }

    /**
     * assets is the asset path of the JSON; it passes through the network stage unchanged and is
     * read only after the agreement text arrives.
     */
    public void prepareListData(String assets) {

        getAgreementBody(assets);
    }

    private void getAgreementBody(String assets) {

        // No scheduler is set on this chain, so map and the callbacks run on whatever thread
        // RestService's stream emits on.
        Disposable disposable = restService.getAgreementBody()
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String s) throws Exception {
                        return AboutPresenter.this.removeHtmlTags(s);
                    }
                })
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String body) throws Exception {
                        AboutPresenter.this.onSuccess(body, assets);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        AboutPresenter.this.onFailed(e);
                    }
                });

        disposables.add(disposable);
    }

    private String removeHtmlTags(String text) {
        // Each tag, from '<' to the next '>', becomes one newline, so "<p>Hi</p>" becomes
        // "\nHi\n"; a '<' with no later '>' is left in place.
        return text.replaceAll("<[^>]*>", "\n");
    }

    private void onSuccess(String body, String assets) {

        // Reading the asset and parsing the JSON both run on Schedulers.io(). A missing asset
        // (FileNotFoundException) or malformed JSON (JSONException) ends in onFailed.
        Disposable disposable = Single.just(assets)
                .map(new Function<String, String>() {
                    @Override
                    public String apply(String assets) throws FileNotFoundException {
                        return AboutPresenter.this.loadFromFile(assets);
                    }
                })
                .map(new Function<String, Pair<List<String>, Map<String, List<String>>>>() {
                    @Override
                    public Pair<List<String>, Map<String, List<String>>> apply(String json)
                            throws JSONException {
                        return AboutPresenter.this.getListDataFromJson(json, body);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<List<String>, Map<String, List<String>>>>() {
                    @Override
                    public void accept(Pair<List<String>, Map<String, List<String>>> data)
                            throws Exception {
                        AboutPresenter.this.onSuccessFinal(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        AboutPresenter.this.onFailed(e);
                    }
                });

        disposables.add(disposable);
    }

    /**
     * data.first keeps JSON order, while data.second is a HashMap, so order must come from the
     * list.
     */
    private void onSuccessFinal(Pair<List<String>, Map<String, List<String>>> data) {
        ifViewAttached(new ViewAction<AboutMvpView>() {
            @Override
            public void run(@NonNull AboutMvpView view) {
                view.onSuccess(data.first, data.second);
            }
        });
    }

    private void onFailed(Throwable e) {
        ifViewAttached(new ViewAction<AboutMvpView>() {
            @Override
            public void run(@NonNull AboutMvpView view) {
                view.onError(e);
            }
        });
    }

    private String loadFromFile(String path) throws FileNotFoundException {
        return FileUtils.loadFromAsset(WeldebexApplication.getInstance(), path);
    }

    /**
     * Requires a root object with a string "version", which is only logged, and an array "data"
     * whose items each hold a boolean "expandable" and a string "header"; any missing key throws
     * JSONException.
     */
    private Pair<List<String>, Map<String, List<String>>> getListDataFromJson(String json, String body)
            throws JSONException {

        log.debug("prepareListData");

        List<String> listDataHeader = new ArrayList<>();
        Map<String, List<String>> listDataChild = new HashMap<>();

        JSONObject jRoot = new JSONObject(json);
        String version = jRoot.getString("version");
        log.debug("version={}", version);
        JSONArray jData = jRoot.getJSONArray("data");
        for (int i = 0; i < jData.length(); i++) {
            JSONObject h = jData.getJSONObject(i);
            // Non-expandable items still get a header and an empty child list. Example:
            // [{header:"A",expandable:false},{header:"B",expandable:true,message:"m"}] gives
            // headers [A, B] and children {A: [], B: ["m"]}.
            boolean expandable = h.getBoolean("expandable");
            String header = h.getString("header");
            listDataHeader.add(header);
            List<String> child = new ArrayList<String>();
            if (expandable) {
                String message;
                // For the item whose header equals this literal, the fetched agreement text
                // replaces the JSON message, so that item needs no "message" key.
                if (header.equals("Договор и тарифы")) {
                    message = body;
                } else {
                    message = h.getString("message");
                }
                child.add(message);
            }

            // A repeated header stays twice in the list, but the map keeps only the last such
            // item's child list.
            listDataChild.put(listDataHeader.get(i), child);
        }

        return new Pair<>(listDataHeader, listDataChild);

    }
}
