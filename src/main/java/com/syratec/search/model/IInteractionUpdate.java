package com.syratec.search.model;

//recognized objects for updating interactions
public interface IInteractionUpdate {
}
