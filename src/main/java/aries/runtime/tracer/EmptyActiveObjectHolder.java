package aries.runtime.tracer;

public class EmptyActiveObjectHolder {

    //ActiveObject 를 사용하는 기능에서 null 유무체크를 하지 않게 하기 위한 객체이다.
    public static final ActiveObject EMPTY = new ActiveObject(0);

    private EmptyActiveObjectHolder() {
    }
}
