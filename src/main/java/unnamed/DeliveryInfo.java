package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The delivery part of a job (Book.deliveryInfo): the pickup, the merchants and the recipients
 * of a parcel, food or mart order, with the cash-on-delivery / cash-on-pickup terms. Parsed by Gson
 * from the "deliveryInfo" object of the job; JSON keys are the field names.
 */
public class DeliveryInfo implements Serializable {

    private boolean isShopForYou;
    private boolean cashOnDelivery;
    private boolean cashOnPickUp;
    private String totalAmountCOD;
    private String totalAmountCOP;
    private int itemsCount;
    private Recipient pickup;
    private ArrayList<Recipient> merchants;
    private ArrayList<Recipient> recipients;

    public boolean isShopForYou() {
        return isShopForYou;
    }

    public boolean getCashOnDelivery() {
        return cashOnDelivery;
    }

    public boolean getCashOnPickUp() {
        return cashOnPickUp;
    }

    public String getTotalAmountCOD() {
        return totalAmountCOD;
    }

    public String getTotalAmountCOP() {
        return totalAmountCOP;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public Recipient getPickup() {
        return pickup;
    }

    public ArrayList<Recipient> getMerchants() {
        return merchants;
    }

    public ArrayList<Recipient> getRecipients() {
        return recipients;
    }

    /** The number of recipients (drop-off stops). */
    public int getSize() {
        return recipients != null ? recipients.size() : 0;
    }

    /** Drops the recipients whose stop is already "completed", so only open stops are left. */
    public void removeCompleted() {
        if (recipients == null) return;
        for (java.util.Iterator<Recipient> it = recipients.iterator(); it.hasNext(); ) {
            if ("completed".equals(it.next().getStatus())) it.remove();
        }
    }

    /** One stop of a delivery: the pickup, a merchant or a recipient, numbered by order. */
    public static class Recipient implements Serializable {
        private Integer order;
        private String name;
        private String phone;
        private Address address;
        /** Text status of the stop ("booked", "arrived", "delivered", "completed"...), kept as the driver moves on. */
        private String status;
        /** Numeric status of the stop, in the job status space (16 paid, 17 arrived...). */
        private Integer statusInt;
        private boolean isCOD;
        private String amountCOD;
        private boolean isPreferred;
        private MenuData menuData;
        private Object packageInfo;

        public Integer getOrder() {
            return order;
        }

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public Address getAddress() {
            return address;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        /** The numeric status, read from the text status as a job's is (booked 3, delivered 16, arrived 17...). */
        public Integer getStatusInt() {
            if (status == null) return statusInt;
            Book job = new Book();
            job.setStatus(status);
            return job.getStatus();
        }

        public boolean isCOD() {
            return isCOD;
        }

        public String getAmountCOD() {
            return amountCOD;
        }

        public boolean isPreferred() {
            return isPreferred;
        }

        public MenuData getMenuData() {
            return menuData;
        }

        public Object getPackageInfo() {
            return packageInfo;
        }
    }

    /** The menu a food or mart order was picked from and the items chosen in it. */
    public static class MenuData implements Serializable {
        private String menuId;
        private ArrayList<Object> selectedItems;

        public String getMenuId() {
            return menuId;
        }

        public List<Object> getSelectedItems() {
            return selectedItems != null ? selectedItems : new ArrayList<>();
        }
    }
}
