package unnamed;

import java.io.Serializable;
import java.util.List;

/**
 * A pick-up or drop-off point of a shuttle / multi-point job (Book.puPoints, Book.doPoints): its
 * place and time, the seats and luggage it adds, its notes and travellers, and its progress
 * (status "arrived", "engaged", "droppedOff"...; statusInt in the job status space).
 */
public class RoutePoint implements Serializable {
    private Integer order;
    private String status;
    private Integer statusInt;
    private Address address;
    private String time;
    private Integer seats;
    private Integer luggage;
    private String notes;
    private List<Passenger> passengers;

    public Integer getOrder() {
        return order;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getStatusInt() {
        return statusInt;
    }

    public Address getAddress() {
        return address;
    }

    public String getTime() {
        return time;
    }

    public Integer getSeats() {
        return seats;
    }

    public Integer getLuggage() {
        return luggage;
    }

    public String getNotes() {
        return notes;
    }

    public List<Passenger> getPassengers() {
        return passengers;
    }

}
