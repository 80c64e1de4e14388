/*
 * Shows main-menu rows in a RecyclerView from a list of MenuItemData, each holding text, an icon
 * resource, a command id and an optional counter text. Binding copies these values into a view
 * holder. A row tap passes the holder's stored command id through the adapter to a ClickListener.
 * update refills the adapter's own list in place, so that list must be mutable.
 */
package club.weldebex.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import club.weldebex.R;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Адаптер списка команд главного меню
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
    private static final Logger log = LoggerFactory.getLogger(MenuAdapter.class);
    private List<MenuItemData> menuData;
    private ClickListener listener;

    public MenuAdapter(List<MenuItemData> menuData, ClickListener listener) {
        // Kept by reference, not copied. getItemCount reads null as zero rows, yet update clears
        // and refills this list, so update needs a non-null, mutable list here.
        this.menuData = menuData;
        this.listener = listener;
    }

    public void update(List<MenuItemData> _menuData){
        // Copied first, as the caller may pass the very list held here.
        List<MenuItemData> items = new ArrayList<>(_menuData);
        this.menuData.clear();
        this.menuData.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_menu_item, parent, false);
        return new MenuViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(MenuViewHolder holder, int position) {
        holder.setItemText(menuData.get(position).getText());
        holder.setItemImage(menuData.get(position).getIdResIcon());
        holder.setIdCommand(menuData.get(position).getIdCommand());
        // The counter text is always blanked, and the item's textCounter only decides whether the
        // new-message image shows; for example, textCounter "3" shows imgNewMsg while the counter
        // view stays empty.
        holder.setCounterText("");
        holder.setVisibleNewMsg(menuData.get(position).getTextCounter());
    }

    private void onClick(int idCommand) {
        log.debug("onClick idCommand= {}", idCommand);
        // With a null listener, menu taps do nothing.
        if (listener != null) {
            listener.onClick(idCommand);
        }
    }

    @Override
    public int getItemCount() {
        log.debug("getItemCount {}", menuData != null ? menuData.size() : 0);
        return menuData != null ? menuData.size() : 0;
    }

    /**
     * ViewHolder отдельной строки списка
     */
    static class MenuViewHolder extends RecyclerView.ViewHolder {
        private int idCommand;
        private ImageView icon;
        private TextView item;
        private TextView counter;
        private MenuAdapter parent;
        private ImageView imgNewMsg;

        MenuViewHolder(View itemView, MenuAdapter aparent) {
            super(itemView);

            parent = aparent;

            icon = itemView.findViewById(R.id.imageItem);
            item = itemView.findViewById(R.id.textItem);
            counter = itemView.findViewById(R.id.textCounter);
            imgNewMsg = itemView.findViewById(R.id.imgNewMsg);

            // The lambda reads idCommand at click time, not at construction, so after a recycled
            // holder is rebound the tap sends the new row's command.
            itemView.setOnClickListener((view) -> parent.onClick(idCommand));
        }

        void setItemText(String text) {
            item.setText(text);
        }

        void setVisibleNewMsg(String textCounter){
            // Null or empty text hides the image with GONE, so it takes no space; any non-empty
            // text, even "0", shows it.
            if(textCounter!=null && textCounter.length()>0)
                imgNewMsg.setVisibility(View.VISIBLE);
            else
                imgNewMsg.setVisibility(View.GONE);
        }

        void setCounterText(String text){
            counter.setText(text);
        }

        void setItemImage(int idRes) {
            icon.setImageResource(idRes);
        }

        void setIdCommand(int idCommand) {
            this.idCommand = idCommand;
        }

    }

    /**
     * DTO строки меню, содержит данные необходимые для отображения
     */
    @Data
    @AllArgsConstructor
    public static class MenuItemData{
        private String text;
        private int idResIcon;
        private int idCommand;
        private String textCounter;
    }

    public interface ClickListener {
        void onClick(int idCommand);
    }
}
