package com.tf.io.custom;

/**
 * Labeled Resource interface
 * 라벨을 가질 수 있는 리소스의 공통 인터페이스입니다.
 * 
 */
public interface LabeledResource {

    /**
     * Label을 반환합니다.
     * 
     * @return label
     */
    public String getLabel();

}
